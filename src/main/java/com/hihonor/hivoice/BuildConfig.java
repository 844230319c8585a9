package com.hihonor.hivoice;

public final class BuildConfig {
}

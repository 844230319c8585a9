package com.hihonor.hivoice.offlineasr.utils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.offlineasr.entity.OfflineTextEntity;

import java.util.ArrayList;

/**
 * offlineTextEntityListType
 *
 */
public class OfflineTextEntityListType extends TypeToken<ArrayList<OfflineTextEntity>> {
}

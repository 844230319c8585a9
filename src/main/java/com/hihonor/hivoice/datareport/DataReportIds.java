/*
 * Declares an empty public interface with no constants or methods.
 */
package com.hihonor.hivoice.datareport;

public interface DataReportIds {
}

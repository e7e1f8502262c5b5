/* Stand-in for the iconv native library that ScanVin loads (System.loadLibrary("iconv")).
 * The ZBar stand-in in stubs/net/sourceforge/zbar is plain Java, so nothing is exported here. */

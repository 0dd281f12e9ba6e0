/* Stand-in for a native library of the SIP/media engine that the app loads by name but whose
 * functions it never calls from Java: an empty shared object, so that System.loadLibrary finds it. */

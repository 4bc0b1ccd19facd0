/* Stand-in for the native libraries libinke_bootstrap.so and libYvImSdk.so: the build compiles
 * this empty file into both, so that System.loadLibrary finds them. It holds no code. */

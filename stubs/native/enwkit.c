/*
 * Stand-in for the native sound-code decoder library "enwkit", which cannot be had here.
 * ENWDecoder only needs System.loadLibrary("enwkit") to succeed: every enwkitJNI method is
 * written in Java (stubs/java/com/rentetix/enwkit/core/enwkitJNI.java), so this library
 * exports nothing but its own name.
 */
const char *enwkit_stand_in = "enwkit stand-in";

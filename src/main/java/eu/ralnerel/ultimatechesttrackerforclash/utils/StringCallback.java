/*
 * Single-method callback through which a String result is handed back.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

public interface StringCallback {
    public void onResult(String str);
}

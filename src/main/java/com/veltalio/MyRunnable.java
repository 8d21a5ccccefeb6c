/*
 * Callback with one method that receives a String result.
 */
package com.veltalio;

public interface MyRunnable {
    public abstract void run(String returnStr);

}

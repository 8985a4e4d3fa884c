package com.telraria.magicbox.async;

public interface AfterPostExecute {

    /**
     * Called with the server response once the request task has finished.
     */
    void takeActionAfterPostExecute(String response);
}

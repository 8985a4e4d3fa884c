package com.telraria.magicbox.home.interfaces;

/**
 * This interface is used to receive the state of the access code
 * once it has been applied successfully
 */
public interface RedeemCodeInterface {
    /**
     * Carries no data, so the receiver must re-read any state it needs.
     */
    void accessCodeAppliedSuccessfully();
}

package net.taltaria.lottery.modules.loginregister.activity;

import net.taltaria.lottery.modules.loginregister.model.User;

/**
 * Told the outcome of a login that a screen started. Both methods do nothing unless overridden
 * (RechargeZNYActivity implements neither).
 */
public interface LoginListener {

    default void onLoginSuccess(User user) {
    }

    default void onLoginFailed(String message) {
    }
}

package com.brinovik.bigfish.inter;

/**
 * Passes the entered user name, password and login type to the listener.
 */
public interface OnLoginInforCompleted {
    public void inputLoginInforCompleted(String userName, String pwd, String loginType);
}

package com.brinovik.bigfish.inter;

/**
 * Passes the logged-in user's id, nick name and signature to the listener.
 */
public interface OnLoginInforCompleted {
    public void inputLoginInforCompleted(String userId, String nickName, String signature);
}

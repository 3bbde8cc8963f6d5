/*
 * A single render action for an express ad, taking no arguments.
 */
package com.dalvanix.ad_core.express;

public interface AdExpressRender {
    void render();
}

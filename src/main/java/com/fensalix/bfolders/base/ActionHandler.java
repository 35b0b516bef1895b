/*
 * Callback interface that receives a Result through its one handle method.
 */
package com.fensalix.bfolders.base;

import com.fensalix.xwork.Result;

public interface ActionHandler {
    void handle(Result result);
}

/*
 * Serializable holder of a pushed notice's numeric type and link text.
 */
package com.dorritro.client.ui.mipush;

import java.io.Serializable;

/**
 * A pushed notice, handed to an activity as the "info" extra. Type 0 with a skiplink plays it.
 */
public class NotifyInfo implements Serializable {
    public int type;
    public String skiplink;
}

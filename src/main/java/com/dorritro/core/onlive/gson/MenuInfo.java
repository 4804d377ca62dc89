/*
 * Plain data: two numeric ids and the tab's title text.
 */
package com.dorritro.core.onlive.gson;

/**
 * One tab of a paged screen.
 */
public class MenuInfo {
    public int id;
    public int templateId;
    public String tabName;
}

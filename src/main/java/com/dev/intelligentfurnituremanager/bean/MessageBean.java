/*
 * Pairs an equipment title string with a SlideView instance for one message entry.
 */
package com.dev.intelligentfurnituremanager.bean;

import com.dev.intelligentfurnituremanager.view.SlideView;

public class MessageBean {
    public String equipTitle;
    public SlideView slideView;
}

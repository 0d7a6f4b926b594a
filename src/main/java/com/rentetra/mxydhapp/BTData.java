package com.rentetra.mxydhapp;

/**
 * 蓝牙打印队列中的一项：btType 0 文本，1 格式，2 条码，3 二维码
 */
public class BTData {

    public int btType;
    public String text = "";
    public int fontSize;
    public int align;
    public int lineSpace;

    public BTData(int btType, String text) {
        this.btType = btType;
        this.text = text;
    }

    public BTData(int fontSize, int align, int lineSpace) {
        this.btType = 1;
        this.fontSize = fontSize;
        this.align = align;
        this.lineSpace = lineSpace;
    }
}

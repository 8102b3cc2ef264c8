package com.veltanex.spuu.sping.service;

/**
 * GIF 解码器的类型。AdvActivity 只声明了这个类型的字段，没有用它解码；
 * 广告 GIF 由 view.gif.GifView 自己解码播放。
 */
public class GIFDecode {
}

package com.iflytek.speech;

/** Stand-in for the iFlytek SDK's DataDownloader (local engine download); the demo only declares a field of it. */
public class DataDownloader {
}

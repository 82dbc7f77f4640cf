package com.iflytek.record;

/** Stand-in for the iFlytek SDK's PcmPlayer: the states of the synthesis player. */
public class PcmPlayer {
	public enum PLAY_STATE {
		INIT, PLAYING, PAUSED
	}
}

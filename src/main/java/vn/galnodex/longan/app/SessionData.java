/*
 * Holds in-memory state for one app session: configuration, channel and parameter lists, the
 * signed-in and guest users, and flags that screens use to signal each other.
 * MyApplication.getSession creates it lazily and clearInstance discards it, so nothing here
 * outlives a clear. Some flags are written by one screen and read by another, such as userChanged
 * and playing.
 */
package vn.galnodex.longan.app;

import java.util.ArrayList;

import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemSimpleParam;
import vn.galnodex.longan.model.ItemUser;

public class SessionData {

	private boolean ready;
	private boolean locked;
	private boolean premium;

	private AppConfig settings;

	private ArrayList<ItemChannel> channels;
	private ArrayList<ItemSimpleParam> params;

	private ItemUser user;
	private ItemUser guestUser;

	private ArrayList<ItemSimpleParam> headerPlayers;
	private boolean hasLive;
	private boolean pendingNotify;
	private boolean dataChanged;
	private boolean userChanged;
	private boolean playing;
	private String liveKey;

	/**
	 * Only params starts as an empty list. Channels, users and settings stay null until their
	 * setters are called.
	 */
	public SessionData() {
		params = new ArrayList<>();
	}

	public AppConfig getSettings() {
		return settings;
	}

	public ArrayList<ItemChannel> getChannels() {
		return channels;
	}
    
    public ArrayList<ItemSimpleParam> getParams() { return params; }

	public ItemUser getUser() {
		return user;
	}

	public ItemUser getGuestUser() {
		return guestUser;
	}
	
	public boolean isPremium() {
		return premium;
	}

	public boolean isReady() {
		return ready;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public void setSettings(AppConfig settings) {
		this.settings = settings;
	}

	public void setChannels(ArrayList<ItemChannel> channels) {
		this.channels = channels;
	}

	/**
	 * Accepts null, after which getParams returns null.
	 */
	public void setParams(ArrayList<ItemSimpleParam> params) {
		this.params = params;
	}

	public void setUser(ItemUser user) {
		this.user = user;
	}

	public void setGuestUser(ItemUser guestUser) {
		this.guestUser = guestUser;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Reads the same field as getSettings, and setAppConfig writes the same field as setSettings.
	 */
	public AppConfig getAppConfig() {
		return settings;
	}

	public void setAppConfig(AppConfig settings) {
		this.settings = settings;
	}

	public void setHeaderPlayers(ArrayList<ItemSimpleParam> headerPlayers) {
		this.headerPlayers = headerPlayers;
	}

	public void setHasLive(boolean hasLive) {
		this.hasLive = hasLive;
	}

	public void setPendingNotify(boolean pendingNotify) {
		this.pendingNotify = pendingNotify;
	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void setUserChanged(boolean userChanged) {
		this.userChanged = userChanged;
	}

	/** A login from a comment or player screen: MainActivity refreshes the user on resume. */
	public void setLoggedIn(boolean loggedIn) {
		this.userChanged = loggedIn;
	}

	/** Set by PlayerFragment while a stream plays; TvTabFragment does not start a tab over it. */
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/** The channel key of the last live category loaded by TvTabFragment. */
	public void setLiveKey(String liveKey) {
		this.liveKey = liveKey;
	}
}

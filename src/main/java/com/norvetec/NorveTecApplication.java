package com.norvetec;

import android.app.Application;

import com.norvetec.services.NorveTecServer;
import com.norvetec.services.NorveTecStorage;

public class NorveTecApplication extends Application {
	private NorveTecServer mServer;
	private NorveTec mNorveTec;
	private NorveTecStorage mStorage;
	private INorveTecDelegate mDelegate;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Storage is created here, so it exists before init reads it through getStorage.
		mStorage = new NorveTecStorage(this);
	}
	
	public void setApiKey(String apiKey) {
		// Each call replaces the server with a new one bound to the given key; NorveTec keeps the
		// one it read at construction.
		mServer = new NorveTecServer(this, apiKey);
	}
	
	public NorveTecServer getServer() {
		return mServer;
	}
	
	public NorveTecStorage getStorage() {
		return mStorage;
	}
	
	public INorveTecDelegate getDelegate() {
		return mDelegate;
	}
	
	public void setDelegate(INorveTecDelegate delegate) {
		mDelegate = delegate;
	}
	
	public void setNorveTec(NorveTec norvetec) {
		mNorveTec = norvetec;		
	}
	
	public NorveTec getNorveTec() {
		return mNorveTec;
	}
}

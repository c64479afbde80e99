/*
 * Turns network failures reported to this subscriber into short toast messages, and turns an HTTP
 * 401 into a NotAuthEvent posted on the default EventBus. onError sorts the throwable. A
 * RetrofitError is examined by its cause (unknown host or socket timeout) and otherwise by its
 * response status. A bare UnknownHostException is handled directly, and any other throwable is
 * ignored here. Each handler reads the weakly held context again and skips its toast once that
 * context has been collected.
 */
package com.synelia.async;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.synelia.R;
import com.synelia.api.events.NotAuthEvent;
import com.synelia.widget.ToastFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.RetrofitError;

public abstract class NetworkSubscriber<T> extends BaseSubscriber<T>
{
	/**
	 * Held weakly so that this subscriber does not keep the context from being garbage collected.
	 */
	private WeakReference<Context> context;
	
	public NetworkSubscriber(@NonNull Context context) 
	{
		this.context = new WeakReference<Context>(context);
	}
	
	@Override
	public void onError(Throwable e) 
	{
		if (e instanceof RetrofitError)
		{
			handleRetrofitError((RetrofitError)e);
		}
		else if(e instanceof UnknownHostException)
		{
			handleUnknownHostException(e);
		}
	}
	
	private void handleRetrofitError(@NonNull RetrofitError error)
	{
		// The cause is checked first, and the HTTP status decides only when the cause is neither
		// an unknown host nor a timeout.
		if (error.getCause() instanceof UnknownHostException)
		{
			handleUnknownHostException(error.getCause());
		}
		else if (error.getCause() instanceof SocketTimeoutException)
		{
			handleSocketTimeoutException(error.getCause());
		}
		else if (error.getResponse() != null)
		{
			// Only 401 has a case here, so a status such as 404 falls through to no action. A 401
			// cannot also reach the >= 500 branch below.
			switch (error.getResponse().getStatus()) {
				case 401:
					handleNotAuthError();
					break;
				default:
					break;
			}
			
			if (error.getResponse().getStatus() >= 500)
			{
				handleServerDownError();
			}
		}
	}
	
	private void handleNotAuthError()
	{
		if (context != null)
		{
			Context context = this.context.get();
			if (context != null)
			{
				ToastFactory.generateStatic(context, context.getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
			}
			// Posted even when the context has been collected, because the event does not need it;
			// only the toast is skipped then.
			EventBus.getDefault().post(new NotAuthEvent());
		}
	}
	
	private void handleServerDownError()
	{
		if (context != null)
		{
			Context context = this.context.get();
			if (context != null)
			{
				ToastFactory.generateStatic(context, context.getString(R.string.internal_application_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void handleUnknownHostException(@NonNull Throwable e)
	{
		if (context != null)
		{
			Context context = this.context.get();
			if (context != null)
			{
				ToastFactory.generateStatic(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * A timeout shows the same internal_application_error message as a 5xx response.
	 */
	private void handleSocketTimeoutException(@NonNull Throwable e)
	{
		if (context != null)
		{
			Context context = this.context.get();
			if (context != null)
			{
				ToastFactory.generateStatic(context, context.getString(R.string.internal_application_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

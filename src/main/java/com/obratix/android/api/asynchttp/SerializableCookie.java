/*
 * Wraps an HTTP cookie so it can go through Java serialization. The cookie fields are transient,
 * so writeObject streams the attributes by hand and readObject rebuilds them into a
 * BasicClientCookie. getCookie returns the rebuilt cookie after deserialization and the wrapped
 * one otherwise.
 */
package com.obratix.android.api.asynchttp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable
{

	private static final long serialVersionUID = 4591805884877124389L;

	private transient Cookie cookie;
	private transient BasicClientCookie clientCookie;

	public SerializableCookie(Cookie cookie)
	{
		this.cookie = cookie;
	}

	public Cookie getCookie()
	{
		Cookie bestCookie = cookie;
		if (clientCookie != null)
		{
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	/**
	 * Writes six objects, then an int, then a boolean; readObject must read them back in exactly
	 * this order and with these types, or the casts fail.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getExpiryDate());
		out.writeObject(cookie.getPath());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.isSecure());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		String name = (String) in.readObject();
		String value = (String) in.readObject();
		// Name and value are read first because the BasicClientCookie constructor needs them
		// before the other setters can run.
		clientCookie = new BasicClientCookie(name, value);
		clientCookie.setComment((String) in.readObject());
		clientCookie.setDomain((String) in.readObject());
		clientCookie.setExpiryDate((Date) in.readObject());
		clientCookie.setPath((String) in.readObject());
		clientCookie.setVersion(in.readInt());
		clientCookie.setSecure(in.readBoolean());
	}
}

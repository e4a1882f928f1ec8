/*
 * Single shared Observable whose setChanged is public, so outside code can mark it changed;
 * notifyObservers reports nothing without that.
 */
package com.vellefen.sinaweibo.pintu.logic;

import java.util.Observable;

public class PintuSubject extends Observable
{

	private static final PintuSubject instance = new PintuSubject();

	private PintuSubject()
	{
	};

	public static PintuSubject getInstance()
	{
		return instance;
	}

	public void setChanged()
	{
		super.setChanged();
	}

}

package com.epson.sd.common.apf;

public final class R
{
	private R(){};

}

/*
 * Counts how often each 8-bit value occurs in a plane's pixel buffer and splits the counts into
 * low, mid and high bands at ThL and ThH. It uses the band sizes to decide whether the image is a
 * line drawing. It then accumulates counts from value 255 downward and records nine falling
 * thresholds where the running total reaches each target percentage. The constructor captures the
 * plane's size and buffer, and calcHist leaves its results in stVW and stVP.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

public class VHIST
{
	private final int HISTSIZE = 256;
	/**
	 * Target percentages for the nine thresholds. A line drawing uses the first row, measured
	 * against mid plus high counts only; any other image uses the second row, measured against all
	 * pixels.
	 */
	int[]     TargetRatio_forLine ={10,15,20,40,60,80,100,100,100};
	int[]     TargetRatio ={4,6,8,12,16,20,24,26,28};
	stVHWORK stVW = new stVHWORK();
	stVHParam stVP       = new stVHParam();



	public VHIST(PLANE pPlaneThreshold) {
		stVW.Histo_Strength     = new int[HISTSIZE];
		stVW.Thresholds         = new int[2 * 50];
		stVW.TargetRatio        = new int[9];
		stVW.Th                 = new int[9];
		stVW.Th2                = new int[9];
		stVW.stFilters          = new st3x3Filter[9];

		stVP.LineDrawFlag = 0;
		stVP.ThL          = 16;
		stVP.ThH          = 40;
		stVP.RatioM       = 10;
		stVP.RatioH       = 5;

		if( pPlaneThreshold != null )
		{
			stVW.Width = pPlaneThreshold.stPL.Width;
			stVW.Height = pPlaneThreshold.stPL.Height;
			stVW.ptr = pPlaneThreshold.stPL.ptr;
			for( int ii = 0 ; ii < HISTSIZE ; ii++ )
			{
				stVW.Histo_Strength[ii] = 0;
			}
		}
		else
		{
			// A null plane gives a 0 by 0 size, so calcHist reads no bytes and yields thresholds
			// 255 down to 247.
			stVW.Width = 0;
			stVW.Height = 0;
		}
	}


	public void calcHist()
	{
		int x=0, y=0, offset =0;
		int ii, jj;
		int HistoValue =0;
		int Histo_L, Histo_M, Histo_H;
		int Sum2, Sum3;
		int TargetRatioSum;
		int HistoSumRatio =0;
		int ThIdx =0;


		// Reads Width*Height bytes contiguously from index 0 and adds them to the existing bins,
		// which only the constructor zeroes.
		for( y = 0; y < stVW.Height; y++ )
		{
			for( x = 0; x < stVW.Width; x++ )
			{
				// Masking turns the signed byte into a bin index from 0 to 255.
				HistoValue = stVW.ptr[offset] & 0xff;

				stVW.Histo_Strength[HistoValue]++;

				offset++;
			}
		}

		for( ii = 0, Histo_L = 0; ii < stVP.ThL; ii++ )
		{
			Histo_L += stVW.Histo_Strength[ii];
		}
		for( ii = stVP.ThL, Histo_M = 0; ii < stVP.ThH; ii++ )
		{
			Histo_M += stVW.Histo_Strength[ii];
		}
		for( ii = stVP.ThH, Histo_H = 0; ii < HISTSIZE; ii++ )
		{
			Histo_H += stVW.Histo_Strength[ii];
		}
		stVP.L = Histo_L;
		stVP.M = Histo_M;
		stVP.H = Histo_H;


		Sum2   = Histo_M + Histo_H;
		Sum3   = Sum2 + Histo_L;


		if( Histo_H > ( Histo_M * 2 ) && Histo_L > ( Sum3/2 ) && Histo_H > ( ( Sum3*3 ) /100) )
		{
			/* Histo_Hが全体の3%、Histo_Lが全体の50%以上、かつHisto_HがHisto_Mの2倍以上の場合は線画と判断 */
			stVP.LineDrawFlag = 1;
			TargetRatioSum    = Sum2;

		}
		else
		{
			stVP.LineDrawFlag = 0;
			TargetRatioSum    = Sum3;
		}

		for( ii = 0; ii < 9; ii++ )
		{
			if( stVP.LineDrawFlag == 1 )
			{
				stVW.TargetRatio[ii] = TargetRatio_forLine[ii];
			}
			else
			{
				stVW.TargetRatio[ii] = TargetRatio[ii];
			}
		}

		HistoSumRatio = 0;
		ThIdx         = 0;
		// Example: 10000 pixels, not a line drawing: Th[0] is the first value where the count from
		// 255 down reaches 400 (4%). Only one threshold is taken per value, and once ii is at or
		// below ThL every step takes one, so all nine are always filled.
		for( ii = 255; ii >= 0; ii-- )
		{
			HistoSumRatio += stVW.Histo_Strength[ii];
			if( ( ( stVW.TargetRatio[ThIdx] * TargetRatioSum )/100 <= HistoSumRatio ) || ( stVP.ThL >= ii ) )
			{
				/* 高階調側から累積し、目標比率に達するかThL以下になった階調を閾値とする */
				for( jj = ThIdx; jj < 9; jj++ )
				{
					stVW.Th[jj] = ii;

				}
				ThIdx++;
			}
			if( ThIdx >= 9 )
				break;
		}

		/* 閾値をTh2へコピー */
		for(ii=0; ii< 9; ii++)
		{
			stVW.Th2[ii] = stVW.Th[ii];
		}

	}



}

/*
 * Processes raw pixel planes in fixed-point integer math to turn an image into a coloring
 * template. Each PLANE owns one stPLANE buffer of row-major bytes with no padding and 1 or 3 bytes
 * per pixel, and every method writes this plane from another plane passed in. The caller must size
 * the destination. MakeYi pads by 4 pixels on each side so that the 7x7 windows of MakeYg and the
 * 3x3 windows of MakeVi, read from the output coordinate as top-left with no bounds checks, stay
 * inside the input. MakeVc then combines an edge plane with a blurred plane, and NurieGamma
 * thresholds the result.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

/**
 *
 * カラーの下絵変換.
 *
 */
public class PLANE {

    /**
     * Weights sum to 1024 (rows 94+141+180+194+180+141+94), so Shift 10 gives unit gain.
     */
    int[][] stGaussian7x7_data = {
            {9, 13, 16, 18, 16, 13, 9},
            {13, 19, 25, 27, 25, 19, 13},
            {16, 25, 32, 34, 32, 25, 16},
            {18, 27, 34, 36, 34, 27, 18},
            {16, 25, 32, 34, 32, 25, 16},
            {13, 19, 25, 27, 25, 19, 13},
            {9, 13, 16, 18, 16, 13, 9}
    };

    /**
     * A 5x5 kernel inside a 7x7 frame; its rows 128+238+292+238+128 also sum to 1024.
     */
    int[][] stGaussian7x7_5x5_data = {
            {0, 0, 0, 0, 0, 0, 0},
            {0, 16, 30, 36, 30, 16, 0},
            {0, 30, 55, 68, 55, 30, 0},
            {0, 36, 68, 84, 68, 36, 0},
            {0, 30, 55, 68, 55, 30, 0},
            {0, 16, 30, 36, 30, 16, 0},
            {0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * Per-brightness-band factors for Gaussian3x3, indexed by the original value over 16 and then
     * divided by 16: 16 sharpens by the pixel's difference from the blur, -16 replaces the pixel
     * with the blurred value, and -32 pushes it past the blur.
     */
    int[] GauusianStrength_COPY = {-32, -32, -16, -16, -16, -16, -16, -16, -16, -16,  16,  16,  16,  16,  16,  16};
    int[] GauusianStrength_CARD = {-32, -32,  16,  16,  16,  16,  16,  16,  16,  16,  16,  16,  16,  16,  16,  16};

    /**
     * Factors out of 256 for MakeVc's edge strength, indexed by blurred brightness over 16: 256
     * keeps it, 128 halves it, 16 keeps a sixteenth and 8 a thirty-second.
     */
    int[] ConvTable_Copy = {256, 192, 128, 64, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
    int[] ConvTable_Card = {256, 192, 128, 64, 16, 16, 16, 16, 16, 16,  8,  8,  8,  8,  8,  8};

    /**
     * Eight 3x3 kernels: four gradients at 45-degree steps, then four line detectors; MakeVi
     * encodes the index of the winning kernel into a direction code.
     */
    int[][][] stEdgeDetector3x3_data = {
        {{-1,  0,  1}, {-2,  0,  2}, {-1,  0,  1}},
        {{-2, -1,  0}, {-1,  0,  1}, { 0,  1,  2}},
        {{-1, -2, -1}, { 0,  0,  0}, { 1,  2,  1}},
        {{ 0, -1, -2}, { 1,  0, -1}, { 2,  1,  0}},
        {{ 1, -2,  1}, { 1, -2,  1}, { 1, -2,  1}},
        {{ 1,  1, -2}, { 1, -2,  1}, {-2,  1,  1}},
        {{ 1,  1,  1}, {-2, -2, -2}, { 1,  1,  1}},
        {{-2,  1,  1}, { 1, -2,  1}, { 1,  1, -2}}
    };

    /**
     * Each kernel's weights sum to 2 to the power of the matching shift (1, 256 or 512), except
     * the last, which sums to 8 with shift 3, so each has unit gain.
     */
    int[][][] stFilter3x3_Data = {
            {{0, 0, 0}, {0,    1, 0}, {0, 0, 0  }},
            {{0, 0, 0}, {  0,  1, 0}, {0, 0, 0  }},
            {{0, 1, 0}, {  1,252, 1}, {0, 1, 0  }},
            {{0,10, 0}, { 10,216,10}, {0,10, 0  }},
            {{3,21, 3}, { 21,160,21}, {3,21, 3  }},
            {{15,57,15}, { 57,224,57}, {15,57,15}},
            {{24,63,24}, { 63,164,63}, {24,63,24}},
            {{32,64,32}, { 64,128,64}, {32,64,32}},
            {{-1,-2,-1}, { -2, 20,-2}, {-1,-2,-1}}
    };

    int[] stFilter3x3_Shift = {0, 0, 8, 8, 8, 9, 9, 9, 3 };

    /**
     * Mono planes use 1 byte per pixel; any other format value gets 3.
     */
    static final int ePLANEFormatMono = 0;
    static final int ePLANEFormatRGB = 1;

    stPLANE stPL;

    stPSIZE stHAGAKI;
    stPSIZE stA4;
    stPSIZE stLETTER;

    stFilter7x7 stGaussian7x7;
    stFilter7x7 stGaussian7x7_5x5;
    stEdgeDetecor[] stEdgeDetector3x3;
    stFilter3x3[] Gausiann3x3;
    stCSEUParam stCS;

    /**
     * Output level for edges in NurieGamma, indexed by grade 0..4.
     */
    int[] gammaLowTbl;

    /**
     * Drops the buffer reference, so the plane's pixel data must not be used afterwards.
     */
    public void Release(){
        if(stPL != null && stPL.ptr != null) {
            stPL.ptr = null;
        }
    }

    public void CopyToMyPLANE( PLANE in){
        // Planes of different dimensions are left untouched.
        if(in.stPL.Width == stPL.Width && in.stPL.Height == stPL.Height){
            if(stPL.PixelByteSize == in.stPL.PixelByteSize) {
                int iSize = stPL.Width * stPL.PixelByteSize * stPL.Height;

                // Equal pixel sizes allow a straight byte copy.
                System.arraycopy(in.stPL.ptr, 0, stPL.ptr, 0, iSize);
            }
            else{
                for(int h = 0; h < stPL.Height; h++){
                    for(int w = 0; w < stPL.Width*stPL.PixelByteSize; w++){
                        int pl = stPL.Width*stPL.PixelByteSize*h;
                        // Each output byte takes the first byte of its input pixel: mono to RGB
                        // repeats the gray value in all three channels, and RGB to mono keeps the
                        // first channel.
                        stPL.ptr[pl + w] = in.stPL.ptr[(stPL.Width*h + w/stPL.PixelByteSize)*in.stPL.PixelByteSize];
                    }
                }
            }
        }
    }

    public void ResizeToMyPLANE( PLANE in){
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;

        int ix = 0;
        int iy = 0;
        int iDX = 0;
        int iDY = 0;
        int iTX = 0;
        int iTY = 0;
        int iTXNext = 0;
        int iTYNext = 0;
        int iPX = 0;
        int iPY = 0;
        int iD1 = 0;
        int iD2 = 0;
        int iD3 = 0;
        int iD4 = 0;
        int iValue = 0;

        int iPB0 = 0;
        int iPB1 = 0;
        int iPB2 = 0;
        int iPB3 = 0;

        int iRGB = 0;

        int iDOff = 0;

        // Bilinear resampling in 1/32 fixed point; iDOff advances once per input byte, so the
        // output is assumed to have the same bytes per pixel as the input.
        for(iy = 0; iy < bmpOut.Height; iy++ ) {
            for(ix = 0; ix < bmpOut.Width; ix++) {
                // Example: input width 100, output width 40, ix 3 gives 100*3*32/40 = 240, so
                // source column 7 and fraction 16/32, halfway toward column 8.
                iDX = (bmpIn.Width * ix * 32) / bmpOut.Width;
                iDY = (bmpIn.Height * iy * 32) / bmpOut.Height;

                iPX = (iDX & 31);
                iTX = (iDX >> 5);
                // 隣の画素は端でクランプ
                iTXNext = iTX + 1;
                if(iTXNext >= bmpIn.Width) {
                    iTXNext = bmpIn.Width - 1;
                }

                iPY = (iDY & 31);
                iTY = (iDY >> 5);
                iTYNext = iTY + 1;
                if(iTYNext >= bmpIn.Height) {
                    iTYNext = bmpIn.Height - 1;
                }

                iPB0 = (iTY * bmpIn.Width + iTX) * bmpIn.PixelByteSize;
                iPB1 = (iTY * bmpIn.Width + iTXNext) * bmpIn.PixelByteSize;
                iPB2 = (iTYNext * bmpIn.Width + iTX) * bmpIn.PixelByteSize;
                iPB3 = (iTYNext * bmpIn.Width + iTXNext) * bmpIn.PixelByteSize;

                for(iRGB = 0; iRGB < bmpIn.PixelByteSize; iRGB++) {

                    // Interpolate horizontally in the top and bottom rows, then vertically between
                    // them; each step divides by 32.
                    iD1 = ((bmpIn.ptr[iPB0 + iRGB] & 0xFF) * (32 - iPX) + (bmpIn.ptr[iPB1 + iRGB] & 0xFF) * iPX) / 32;
                    iD2 = ((bmpIn.ptr[iPB2 + iRGB] & 0xFF) * (32 - iPX) + (bmpIn.ptr[iPB3 + iRGB] & 0xFF) * iPX) / 32;
                    iValue = (iD1 * (32 - iPY) + iD2 * iPY) / 32;

                    bmpOut.ptr[iDOff] = (byte) (iValue&0xFF);

                    iDOff++;
                }
            }
        }
    }

    public void MonoToMyPLANE( PLANE in){
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;

        int ix = 0;
        int iy = 0;
        int iDOff = 0;
        int iValue = 0;
        int iDOffIn = 0;

        // Only 3-byte input is converted; anything else leaves the output unchanged, which must be
        // a 1-byte plane with the same pixel count.
        if(bmpIn.PixelByteSize != 3) {
            return;
        }

        for(iy = 0; iy < bmpOut.Height; iy++ ) {
            for(ix = 0; ix < bmpOut.Width; ix++) {

                // Weighted 1:2:1 over the three bytes: 100, 200, 50 give 550/4 = 137.
                iValue = (bmpIn.ptr[iDOffIn] & 0xFF) + 2 * (bmpIn.ptr[iDOffIn + 1] & 0xFF) + (bmpIn.ptr[iDOffIn + 2]&0xFF);
                iValue /= 4;

                bmpOut.ptr[iDOff] = (byte)(iValue&0xFF);

                iDOff++;
                iDOffIn += 3;
            }
        }
    }

    public void MakeYi( PLANE in){
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;
        int ix = 0;
        int iy = 0;
        int iX = 0;
        int iY = 0;
        int iOffIn = 0;
        int iOffOut = 0;
        int iSpcIn = bmpIn.Width;
        // The output must be a mono plane of (Width+8) x (Height+8).
        int iSpcOut = bmpIn.Width + 8;

        // 入力の周囲4画素分を端の画素で埋めて拡張
        for(iy = 0; iy < bmpIn.Height + 8; iy++) {
            for(ix = 0; ix < bmpIn.Width + 8; ix++) {
                // Columns 0..3 copy column 0 and columns past Width+3 copy the last column, so ix
                // 2 reads 0 and ix Width+5 reads Width-1; rows are handled the same way.
                if(ix < 4) {
                    iX = 0;
                }
                else if(ix < bmpIn.Width + 4) {
                    iX = ix - 4;
                }
                else {
                    iX = bmpIn.Width - 1;
                }
                if(iy < 4) {
                    iY = 0;
                }
                else if(iy < bmpIn.Height + 4) {
                    iY = iy - 4;
                }
                else {
                    iY = bmpIn.Height - 1;
                }
                iOffIn = iX + iY * iSpcIn;
                iOffOut = ix + iy * iSpcOut;

                bmpOut.ptr[iOffOut] = bmpIn.ptr[iOffIn];
            }
        }
    }

    /**
     * The output pixel (x,y) is centred on input (x+3,y+3), so the input must be at least 6 pixels
     * larger in each dimension.
     */
    public void MakeYg( PLANE in, int iFilterSize) {
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;
        int stOff_x = 0;
        int stOff_y = 0;

        int iOffOut = 0;
        int i_x = 0;
        int i_y = 0;

        int i = 0;
        int iTmp = 0;

        int[] iOffCache = new int[7];

        int iFilterShift = 0;

        int ix = 0;
        int iy = 0;

        stFilter7x7 filter;
        // Only 14 selects the 5x5 kernel; any other size uses the full 7x7.
        if(iFilterSize != 14){
            filter= stGaussian7x7;
        }
        else{
            filter= stGaussian7x7_5x5;
        }

        iFilterShift = filter.Shift;
        iOffOut = 0;
        stOff_y = 0;
        for(i_y = 0; i_y < bmpOut.Height; i_y++) {
            stOff_x = 0;
            for(i_x = 0; i_x < bmpOut.Width; i_x++) {
                for(i = 0; i < 7; i++) {
                    iOffCache[i] = (stOff_y + i) * bmpIn.Width + stOff_x;
                }
                iTmp = 0;
                for(ix = 0; ix < 7; ix++) {
                    for(iy = 0; iy < 7; iy++) {
                        // Here ix walks kernel rows and iy walks columns, with iOffCache[ix]
                        // stepping along input row ix.
                        iTmp += (bmpIn.ptr[iOffCache[ix]++]) * (filter.Data[ix][iy]);
                    }
                }
                // The shift of 10 divides by the kernel weight of 1024.
                iTmp >>= iFilterShift;

                bmpOut.ptr[iOffOut] = (byte) (iTmp&0xFF);
                iOffOut++;
                stOff_x++;
            }
            stOff_y++;
        }
    }

    /**
     * For each pixel, the strongest of the eight kernels over the window centred on input
     * (x+1,y+1) is packed into one byte: strength in the high nibble and direction in the low
     * nibble.
     */
    public void MakeVi( PLANE in) {
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;
        int stOff_x = 0;
        int stOff_y = 0;
        int iOffOut = 0;
        int i_x = 0;
        int i_y = 0;
        int iDir = 0;
        int[] iOffCache = new int[3];
        int i = 0;
        int j = 0;
        int iTmpVal = 0;
        int iMaxVal = 0;
        int iAbs = 0;
        int ix = 0;
        int iy = 0;

        iOffOut = 0;
        stOff_y = 0;
        for(i_y = 0; i_y < bmpOut.Height; i_y++) {
            stOff_x = 0;
            for(i_x = 0; i_x < bmpOut.Width; i_x++) {
                iDir = 0;
                iMaxVal = 0;
                for(i = 0; i < 8; i++) {
                    for(j = 0; j < 3; j++) {
                        iOffCache[j] = (stOff_y + j) * bmpIn.Width + stOff_x;
                    }
                    iTmpVal = 0;
                    for(ix = 0; ix < 3; ix++) {
                        for(iy = 0; iy < 3; iy++) {
                            iTmpVal += (bmpIn.ptr[iOffCache[ix]++]) * (stEdgeDetector3x3[i].Detect[ix][iy]);
                        }
                    }
                    iAbs = Math.abs(iTmpVal);
                    // A strict comparison keeps the earlier kernel on ties, and an all-zero
                    // response leaves direction 0 and strength 0.
                    if(iAbs > iMaxVal) {
                        iDir = 0;
                        iMaxVal = iAbs;
                        // Gradient kernels 0..3 map to codes 0..3 (4..7 when negative) and line
                        // kernels 4..7 map to 8..11 (12..15 when negative).
                        if(iTmpVal < 0) {
                            iDir += 4;
                        }
                        if(i < 4) {
                            iDir += i;
                        }
                        else {
                            iDir += (i + 4);
                        }
                    }
                }

                // Example: a maximum of 100 from kernel 2 with a negative sum gives strength
                // 100>>4 = 6 and direction 6, stored as 0x66.
                iTmpVal = (iMaxVal >> stCS.VMaxSel);
                if(iTmpVal > 15) {
                    iTmpVal = 15;
                }
                iDir &= 0xF;
                iTmpVal = (iTmpVal << 4) | (iDir & 0xFF);

                bmpOut.ptr[iOffOut] = (byte)(iTmpVal&0xFF);
                iOffOut++;
                stOff_x++;
            }
            stOff_y++;
        }
    }

    public void MakeVc( PLANE  incont, PLANE in, int type){
        stPLANE  bmpOut = stPL;
        stPLANE  bmpIn = incont.stPL;
        stPLANE  bminyg = in.stPL;
        int i = 0;
        int j = 0;
        int iVal = 0;
        int iBase = 0;
        int[] iConvTable;
        int iOffx = 0;
        int iOffy = 0;
        int iTmpVal = 0;
        int iOffIn = 0;
        int iOffYg = 0;
        int iOffOut = 0;
        // Centres the larger blurred plane on the output: a width of 108 over an output width of
        // 100 gives an offset of 4.
        iOffx = (bminyg.Width - bmpOut.Width) >> 1;
        iOffy = (bminyg.Height - bmpOut.Height) >> 1;
        // Type 1 selects the copy table; any other value selects the card table.
        iConvTable = ( type == 1) ? ConvTable_Copy : ConvTable_Card ;

        for(j = 0; j < bmpOut.Height; j++) {
            iOffIn = bmpIn.Width * j;
            iOffYg = bminyg.Width * (j + iOffy) + iOffx;
            iOffOut = bmpOut.Width * j;
            for(i = 0; i < bmpOut.Width; i++) {
                iVal = (bmpIn.ptr[iOffIn++]) & 0xFF;
                iBase = (bminyg.ptr[iOffYg++]) & 0xFF;
                iTmpVal = bmpOut.ptr[iOffOut];

                // The high nibble of the edge byte is scaled by the factor for the blurred pixel's
                // brightness band, and the low nibble is added back: 0xA3 over blurred 0x25 uses
                // 128, so 160*128>>8 = 80, plus 3 gives 83.
                iTmpVal = (iVal & 0xF0) * iConvTable[iBase >> 4];
                iTmpVal = (iTmpVal >> 8);

                iTmpVal += (iVal & 0x0F);

                if(iTmpVal < 0) {
                    iTmpVal = 0;
                }
                else if(iTmpVal > 255) {
                    iTmpVal = 255;
                }
                bmpOut.ptr[iOffOut++] = (byte)(iTmpVal&0xFF);
            }
        }
    }

    /**
     * iGrade must be in 0..4 to index gammaLowTbl.
     */
    public void NurieGamma( PLANE in, int iThreshold, int iGrade){
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;

        int ix = 0;
        int iy = 0;
        int iOff = 0;

        stCS.GammaLow = gammaLowTbl[iGrade];

        iOff = 0;
        for(iy = 0; iy < bmpOut.Height; iy++ ) {
            for(ix = 0; ix < bmpOut.Width; ix++ ) {
                // Values above the threshold become the gamma level and all others become white:
                // with grade 2, threshold 40 and input 83, the output is 220.
                if((bmpIn.ptr[iOff] & 0xFF) > iThreshold) {
                    bmpOut.ptr[iOff] = (byte) stCS.GammaLow;
                }
                else {
                    bmpOut.ptr[iOff] = (byte) 0xFF;
                }
                iOff++;
            }
        }
    }

    /**
     * Builds the filter and size tables and allocates a zero-filled buffer of
     * Width*Height*PixelByteSize bytes.
     */
    public PLANE(int iWidth, int iHeight, int iFormat){
        stHAGAKI = new stPSIZE();

        stEdgeDetector3x3 = new stEdgeDetecor[8];

        Gausiann3x3 = new stFilter3x3[9];

        int[] igammaLowTbl = {
                0,
                245,
                220,
                200,
                80
        };

        stCS = new stCSEUParam();
        // Shift applied to MakeVi's maximum response before it is clamped to 15.
        stCS.VMaxSel = 4;
        gammaLowTbl = igammaLowTbl;

        stGaussian7x7 = new stFilter7x7();
        stGaussian7x7.Data = stGaussian7x7_data;
        stGaussian7x7.Shift = 10;

        stGaussian7x7_5x5 = new stFilter7x7();
        stGaussian7x7_5x5.Data = stGaussian7x7_5x5_data;
        stGaussian7x7_5x5.Shift = 10;

        stEdgeDetector3x3[0] = new stEdgeDetecor();
        stEdgeDetector3x3[1] = new stEdgeDetecor();
        stEdgeDetector3x3[2] = new stEdgeDetecor();
        stEdgeDetector3x3[3] = new stEdgeDetecor();
        stEdgeDetector3x3[4] = new stEdgeDetecor();
        stEdgeDetector3x3[5] = new stEdgeDetecor();
        stEdgeDetector3x3[6] = new stEdgeDetecor();
        stEdgeDetector3x3[7] = new stEdgeDetecor();

        stEdgeDetector3x3[0].Detect = stEdgeDetector3x3_data[0];
        stEdgeDetector3x3[1].Detect = stEdgeDetector3x3_data[1];
        stEdgeDetector3x3[2].Detect = stEdgeDetector3x3_data[2];
        stEdgeDetector3x3[3].Detect = stEdgeDetector3x3_data[3];
        stEdgeDetector3x3[4].Detect = stEdgeDetector3x3_data[4];
        stEdgeDetector3x3[5].Detect = stEdgeDetector3x3_data[5];
        stEdgeDetector3x3[6].Detect = stEdgeDetector3x3_data[6];
        stEdgeDetector3x3[7].Detect = stEdgeDetector3x3_data[7];

        stHAGAKI.Width = 1332;
        stHAGAKI.Height = 2040;

        stA4 = new stPSIZE();
        stA4.Width = 2891;
        stA4.Height = 4124;

        stLETTER = new stPSIZE();

        stLETTER.Width = 2974;
        stLETTER.Height = 3874;

        Gausiann3x3[0] = new stFilter3x3();
        Gausiann3x3[1] = new stFilter3x3();
        Gausiann3x3[2] = new stFilter3x3();
        Gausiann3x3[3] = new stFilter3x3();
        Gausiann3x3[4] = new stFilter3x3();
        Gausiann3x3[5] = new stFilter3x3();
        Gausiann3x3[6] = new stFilter3x3();
        Gausiann3x3[7] = new stFilter3x3();
        Gausiann3x3[8] = new stFilter3x3();

        Gausiann3x3[0].Data = stFilter3x3_Data[0];
        Gausiann3x3[0].Shift = stFilter3x3_Shift[0];

        Gausiann3x3[1].Data = stFilter3x3_Data[1];
        Gausiann3x3[1].Shift = stFilter3x3_Shift[1];

        Gausiann3x3[2].Data = stFilter3x3_Data[2];
        Gausiann3x3[2].Shift = stFilter3x3_Shift[2];

        Gausiann3x3[3].Data = stFilter3x3_Data[3];
        Gausiann3x3[3].Shift = stFilter3x3_Shift[3];

        Gausiann3x3[4].Data = stFilter3x3_Data[4];
        Gausiann3x3[4].Shift = stFilter3x3_Shift[4];

        Gausiann3x3[5].Data = stFilter3x3_Data[5];
        Gausiann3x3[5].Shift = stFilter3x3_Shift[5];

        Gausiann3x3[6].Data = stFilter3x3_Data[6];
        Gausiann3x3[6].Shift = stFilter3x3_Shift[6];

        Gausiann3x3[7].Data = stFilter3x3_Data[7];
        Gausiann3x3[7].Shift = stFilter3x3_Shift[7];

        Gausiann3x3[8].Data = stFilter3x3_Data[8];
        Gausiann3x3[8].Shift = stFilter3x3_Shift[8];

        stPL = new stPLANE();

        stPL.Width = iWidth;
        stPL.Height = iHeight;
        stPL.eFormat = iFormat;

        if(iFormat != ePLANEFormatMono) {
            stPL.PixelByteSize = 3;
        }
        else {
            stPL.PixelByteSize = 1;
        }
        stPL.ptr = new byte[iWidth * stPL.PixelByteSize * iHeight];
    }

    /**
     * iSize 1..9 selects a kernel; the input and output are assumed to share the same width and to
     * be 1 byte per pixel.
     */
    public void Gaussian3x3( PLANE in, int iSize, int iType) {

        int i = 0;
        int j = 0;
        int[] iOff = new int[3];
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;
        int x = 0;
        stFilter3x3 filter = Gausiann3x3[iSize - 1];
        int pc = 0;
        int pb = 0;
        int iVal = 0;
        int iOrg = 0;
        int iTmp = 0;
        int iBody = 0;

        for(int y = 1; y < bmpOut.Height - 1; y++) {
            x = 1;
            pb = bmpOut.Width * y + x;
            while(x < bmpOut.Width - 1) {
                for(i = 0; i < 3; i++) {
                    iOff[i] = bmpIn.Width * (y + i - 1) + x - 1;
                }
                iVal = 0;
                for(i = 0; i < 3; i++) {
                    for(j = 0; j < 3; j++) {
                        iVal += (((bmpIn.ptr[iOff[i]++]) & 0xFF) * (filter.Data[i][j]));
                    }
                }
                // The absolute value keeps the last kernel, which has negative weights, from going
                // below zero.
                iVal = Math.abs(iVal);
                iVal >>= filter.Shift;
                iOrg = ((bmpIn.ptr[bmpIn.Width * y + x]) & 0xFF);
                // The difference from the blur is weighted by the brightness-band factor over 16.
                // Example: pixel 200 with blur 180 and factor 16 gives 200+20 = 220; pixel 50 with
                // blur 60 in the copy table (factor -16) gives 60.
                iTmp = iOrg - iVal;

                if(iType == 1) {
                    iTmp *= GauusianStrength_COPY[iOrg >> 4];
                }
                else {
                    iTmp *= GauusianStrength_CARD[iOrg >> 4];
                }
                iTmp /= 16;
                iBody = iOrg + iTmp;


                if(iBody < 0) {
                    iBody = 0;
                }
                else if(iBody > 255) {
                    iBody = 255;
                }
                bmpOut.ptr[pb] = (byte)(iBody&0xFF);
                x++;
                pb++;
            }
        }

        // 外周を0で埋める
        pc = 0;
        // Border pixels are never filtered, so they are set to 0 in all four edges.
        for(x = 0; x < bmpOut.Width; x++) {
            bmpOut.ptr[pc + x] = 0;
        }
        for(int y = 1; y < bmpOut.Height - 1; y++) {
            bmpOut.ptr[(bmpOut.Width * y)] = 0;
            bmpOut.ptr[bmpOut.Width * y + bmpOut.Width - 1] = 0;
        }
        pb = bmpOut.Width * (bmpOut.Height - 1);
        for(x = 0; x < bmpOut.Width; x++) {
            bmpOut.ptr[pb + x] = 0;
        }
    }

    /**
     * Rotates the image 90 degrees clockwise: input (x,y) lands at output row x, column Width-1-y.
     */
    public void Rot90( PLANE in){
        stPLANE bmpOut = stPL;
        stPLANE bmpIn = in.stPL;
        int inOffset = 0;
        int x = 0;
        int y = 0;
        int pb = 0;
        int it = 0;

        for (y = 0; y < bmpIn.Height; y++) {
            for (x = 0; x < bmpIn.Width; x++) {
                // The output width must equal the input height and the pixel sizes must match,
                // because inOffset advances once per output byte.
                pb = ((bmpOut.Width * x + (bmpOut.Width - 1 - y)) * bmpOut.PixelByteSize);

                for (it = 0; it < bmpOut.PixelByteSize; it++) {
                    bmpOut.ptr[pb+it] = bmpIn.ptr[inOffset++];
                }
            }
        }
    }
}

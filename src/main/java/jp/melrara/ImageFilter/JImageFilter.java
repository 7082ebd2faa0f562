/*
 * Sharpens a packed ARGB pixel array with a 3x3 convolution applied to the red, green and blue
 * channels separately. unsharpMask supplies the kernel and convolution does the work. The result
 * is written into a new array, so the input is left unchanged, and the one-pixel border is copied
 * as it is.
 */
package jp.melrara.ImageFilter;

/**
 * 画像フィルター用共通ライブラリ
 */
public class JImageFilter {
  /**
   * アンシャープ・マスク処理
   * @param pixels
   * @return
   */
  public int[] unsharpMask(int[] pixels,int width,int height){
    // The weights sum to 12 (24 minus four 3s), and convolution divides by that sum, so a flat
    // area keeps its value: with every neighbour at 100, 2400 - 1200 = 1200, and 1200 / 12 = 100.
    int pnOperate[] = {0, -3, 0,-3, 24, -3,0, -3, 0};
    return convolution(pixels,width,height,pnOperate);
  }

  private double clamp(double value)
  {
    // Brings channel sums back into 0..255, so -40 becomes 0 and 300 becomes 255.
    if ( value < 0 )
      value = 0;
    else
      if ( value > 255 )
        value = 255;
    return value;
  }

  private int[] convolution(int[] pd,int w,int h,int[] pnOperate)
  {
    int pd1[] = new int[w*h];
    int pnRefPos[]= new int[9];
    int r[] = new int[w*h];
    int g[] = new int[w*h];
    int b[] = new int[w*h];
    // Sum of the kernel weights, used later to normalise each channel sum.
    int nDiv = 0;

    for (int i=0; i < 9; i++)
    {
      nDiv += pnOperate[i];
    }

    for (int i=0;i<w*h;i++)
    {
      // The copy is needed because the loops below never reach the border, so edge pixels keep
      // their original colour and alpha.
      pd1[i] = pd[i];
      r[i] = (pd[i] & 0x00FF0000) >> 16;
      g[i] = (pd[i] & 0x0000FF00) >>  8;
      b[i] =  pd[i] & 0x000000FF;
    }

    // The loops skip the first and last row and column so all nine neighbour indices stay inside
    // the array; an image under 3 pixels wide or high comes back as an unfiltered copy.
    for (int y=1; y < h-1; y++)
    {
      for (int x=1; x < w-1; x++)
      {
        pnRefPos[0] = (x-1) + (y-1)*w;
        pnRefPos[1] = (x  ) + (y-1)*w;
        pnRefPos[2] = (x+1) + (y-1)*w;
        pnRefPos[3] = (x-1) + y*w;
        pnRefPos[4] = (x  ) + y*w;
        pnRefPos[5] = (x+1) + y*w;
        pnRefPos[6] = (x-1) + (y+1)*w;
        pnRefPos[7] = (x  ) + (y+1)*w;
        pnRefPos[8] = (x+1) + (y+1)*w;

        double nTmpR = 0;
        double nTmpG = 0;
        double nTmpB = 0;
        for (int j=0; j < 9; j++)
        {
          nTmpR += r[pnRefPos[j]] * pnOperate[j];
          nTmpG += g[pnRefPos[j]] * pnOperate[j];
          nTmpB += b[pnRefPos[j]] * pnOperate[j];
        }

        // A weight sum of 0 would divide by zero, and a sum of 1 would change nothing, so both
        // cases skip the divide.
        if ( nDiv != 1 && nDiv != 0)
        {
          nTmpR /= nDiv;
          nTmpG /= nDiv;
          nTmpB /= nDiv;
        }

        int nR = (int)clamp(nTmpR);
        int nG = (int)clamp(nTmpG);
        int nB = (int)clamp(nTmpB);

        // Interior pixels always come out fully opaque, whatever their source alpha was.
        pd1[y*w+x] = 0xFF000000 | nR << 16 | nG << 8 | nB;
      }
    }

    return pd1;
  }
}

package com.zaltarix.fixpoint.sp;

import com.zaltarix.sp.BinomialFilter;
import com.zaltarix.sp.CircleFilter;
import com.zaltarix.sp.MeanFilter;

/** categorie: Bildverbesserung;
 */
public class WienerFilter {
    public static final int PSF_BINOMIAL = 1;
    public static final int PSF_RECTANGLE = 2;
    public static final int PSF_DISK = 4;
    public static final int PSF_SMALLSHIFT = 8;

    /** Filtert die Bilddaten nach gewünschter PSF.
     *
     * @param imgData Array mit Bilddaten
     * @param psfType Typ der Point-Spread-Funktion (eine oder mehrere PSF_XYZ Konstanten kombiniert)
     * @param roughness "Weite" der (Mutter-)PSF.
     * @param noiseLevel Rauschniveau. Angaben in Promille. Das Rauschniveau dient dem Edge-Enhancement: Wenn es klein gewählt wird der Äffekt am stärksten.
     * @param results Array, in das das Ergebnis geschrieben werden soll. Ist <code>results</code>
     *          <code>null</code>, dann wird es neu erstellt
     * @return das gewünschte Ergebnis
     */
    public static int[] filter( int[] imgData, int psfType, int roughness, long noiseLevel, int[] results ) {
        long[]  psf = createPSF( psfType, roughness );
        return filter( imgData, psf, noiseLevel, results );
    }

    /** Filtert die Bilddaten nach gewünschter PSF.
    *
    * @param imgData Array mit Bilddaten; in ein Array umgewandelt.
    * @param psf Point-Spread-Funktion
    * @param noiseLevel Rauschniveau. Angaben in Promille! Das Rauschniveau dient dem Edge-Enhancement: Wenn es klein gewählt wird der Äffekt am stärksten.
    * @param results Array, in das das Ergebnis geschrieben werden soll. Ist <code>results</code>
    *          <code>null</code>, dann wird es neu erstellt
    * @return das gewünschte Ergebnis
    */
   public static int[] filter( int[] imgData, long[] psf, long noiseLevel, int[] results ) {
       // The result keeps the input length even though the FFT works on a longer array padded to a
       // power of two.
       int orgLength = imgData.length;
       if( results == null )
           results = new int[orgLength];
       int[]   imgDataTmp = FastFourierTransform.extendToPowerOf2( imgData );
       int length = imgDataTmp.length;

       // b is the mean of the padded data scaled by 1000, so f holds zero-mean values in
       // thousandths. Example: the pixels 10 and 20 give b = 15000.
       long    b = 0;
       for( int i = 0; i < imgDataTmp.length; i++ )
           b += imgDataTmp[i];
       b = b * 1000 / length;
       long[]  f = new long[length];
       for( int i = 0; i < length; i++ )
           f[i] = imgDataTmp[i] * 1000 - b;

       long[] psfExt = new long[length];
       long sum = 0;
       // Centres the PSF on index 0 with wrap-around: for a PSF of length 5 and length 8, psf[2]
       // lands at 0 and psf[0] lands at 6.
       for( int i = 0; i < psf.length; i++ )
           sum += psfExt[(i - psf.length / 2 + length) % length] = psf[i];
       // sum becomes the PSF total divided by length. Scaling by 1000/sum then makes the PSF total
       // roughly 1000*length. A PSF that sums to zero is left unscaled.
       sum /= length;

       if( sum > 0 )
           for( int i = 0; i < psfExt.length; i++ )
               psfExt[i] = psfExt[i] * 1000 / sum;

       long[] h_im = new long[length];
       FastFourierTransform.fftRadix2( psfExt, h_im, false );
       long[] h_re = psfExt;

       for( int i = 0; i < length; i++ ) {
           // Wiener denominator |H|^2 + length*noiseLevel. A smaller noiseLevel gives a larger
           // gain at frequencies where H is weak, which sharpens edges more.
           long denom = (h_re[i] * h_re[i] + h_im[i] * h_im[i]) / 1000 +(length * noiseLevel);

           if( denom != 0 ) {
               h_re[i] = h_re[i] * 1000 / denom;
               // The imaginary part is negated because the filter uses the conjugate of H, giving
               // conj(H)/denom scaled by 1000.
               h_im[i] = -h_im[i] * 1000 / denom;
           } else
               h_re[i] = h_im[i] = 0;
       }

       long[] F_im = new long[length];
       FastFourierTransform.fftRadix2( f, F_im, false );
       long[] F_re = f;

       long re, im;
       for( int i = 0; i < length; i++ ) {
           // Complex product F*G. Dividing by 1000 afterwards removes the extra fixed-point
           // factor.
           re = F_re[i] * h_re[i] - F_im[i] * h_im[i];
           im = F_im[i] * h_re[i] + F_re[i] * h_im[i];
           F_re[i] = re / 1000;
           F_im[i] = im / 1000;
       }

       f = F_re;

       // The inverse transform is done in place, so the spatial result ends up in f, which is
       // F_re.
       FastFourierTransform.fftRadix2( f, F_im, true );

       int tmpMin = Integer.MAX_VALUE;
       int tmpMax = Integer.MIN_VALUE;
       int tmpPixel;
       for( int i = 0; i < orgLength; i++ ) {
           // Adds the mean back and rounds to the nearest whole pixel, with +500 acting as half of
           // the 1000 scale.
           tmpPixel = (int) (( f[i] + b + 500 ) / 1000 );
   
           if( tmpPixel < tmpMin )
               tmpMin = tmpPixel;
           if( tmpPixel > tmpMax )
               tmpMax = tmpPixel;
           results[i] = tmpPixel;
       }
       // A constant image would divide by zero below, so the range is widened to include 0 or 255.
       if( tmpMin == tmpMax ) {
           if( tmpMax > 255 )
               tmpMin = 0;
           else if( tmpMin < 0 )
               tmpMax = 255;
           else {
               tmpMin = 0;
               tmpMax = 255;
           }
       }

       // Normalisieren
       for( int i = 0; i < orgLength; i++ )
           results[i] = ((results[i] - tmpMin) * 255) / (tmpMax - tmpMin);
       return results;
   }


   /** Erzeugt eine Punktverteilungsfunktion. Die Eigenschaften der Funktion wird über
    * eine ODER-Verknüpfung ihres Typs bestimmt.
    *
    * @param psfType Typ der Point-Spread-Funktion (eine oder mehrere PSF_XYZ Konstanten kombiniert)
    * @param roughness "Weite" der Grundform
    *
    * @return Point-Spread-Funktion
    */
   public static long[] createPSF( int psfType, int roughness ) {
        // Starts from a unit impulse of value 1000 at the centre, length 2*roughness+1. The set
        // flags are then applied in a fixed order and combined by convolution.
        int[]   psf = new int[roughness * 2 + 1];

        psf[roughness] = 1000;
        if( (psfType & PSF_BINOMIAL ) != 0 )
            psf = BinomialFilter.binomialFilter( psf, null, psf.length, roughness );
        if( (psfType & PSF_RECTANGLE ) != 0 )
            psf = MeanFilter.meanFilter( psf, null, psf.length, roughness );
        if( (psfType & PSF_DISK ) != 0 )
            psf = CircleFilter.circleFilter( psf, null, psf.length, roughness );
        if( (psfType & PSF_SMALLSHIFT ) != 0 )
            psf = MeanFilter.meanFilter( psf, null, psf.length, 2 );

        long[]  psfDst = new long[psf.length];

        for( int i = 0; i < psf.length; i++ )
            psfDst[i] = psf[i];
        return psfDst;
   }
}

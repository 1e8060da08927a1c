package com.zaltarix.datamatrix;

import com.zaltarix.fixpoint.Fixpoint;
import com.zaltarix.fixpoint.sp.Fourier;
import com.zaltarix.galois.GaloisField;
import com.zaltarix.galois.Polynomial;
import com.zaltarix.galois.ReedSolomon;
import com.zaltarix.geometry.Point;
import com.zaltarix.geometry.PrecisionPoint;
import com.zaltarix.geometry.Rectangle;
import com.zaltarix.geometry.StraightLine;
import com.zaltarix.util.Debug;

import java.util.Vector;

/**
 * This is the main class. It contains all image processing and symbol recognition engines.
 * To use this class, create a new instance by calling  {@link #getDataMatrix(short[] pixels, int width, int height, long threshold) getDataMatrix}.
 * If the DataMatrix symbol is readable, the property {@link #valid} is set to true. You can then read out
 * the contents as string by {@link #toString()} or {@link #toHexString()}
 * If the symbol was valid, you can get corner coordinates (pixel precision) of the data matrix code
 * by calling the method {@link #getCorners()}.
 */

public class DataMatrix {

  /** VARIABLES **/

  /**
   * A debugging variable used for debugging output. Can be used to measure run time.
   */
  private final static long time = Debug.getCurrTime();

  /** CONSTANTS **/

  /**
   * Invalid Code result.
   */
  public final static String INVALID_CODE = "Invalid Data Matrix Code";

  /**
   * The precision for coordinate computation is 1/PRECISION pixels.
   */
  public final static int PRECISION = 1000;

  /**
   * The maximum grey value range for input images.
   */
  public final static int MAX_GREYVALUE = 255;

  /**
   * Order of the low pass used by the high pass filter, in module widths.
   */
  private final static int HIGH_PASS_LIMIT = 5;

  /**
   * Offset for the Schmitt trigger.
   */
  private final static int SCHMITT_TRIGGER_OFFSET = 2;

  /**
   * Minimum grey value difference that counts as an edge when scanning the
   * neighborhood of a module.
   */
  private final static short RELATIVE_THRESHOLD = 20;

  /**
   * Grey value hysteresis of the Schmitt trigger used for run length detection.
   */
  private final static short RUNLENGTH_THRESHOLD = 17;

  /**
   * Scan width in pixels, used for scanning.
   */
  private final static int SCAN_WIDTH = 8;

  /**
   * Half size, in mini image cells, of the square around the estimated center
   * that is used as seed area for the region growing process.
   */
  private final static int MIN_DISTANCE_CENTER_SYMBOLBORDER = 4;

  /** MAIN VARIABLES **/

  /**
   * The Array with the pixel values. This Array holds grey values between 0 and 255.
   */
  private short[] pixels = null;

  /**
   * The width of the image in pixels.
   */
  private int width;

  /**
   * The height of the image in pixels.
   */
  private int height;

  /**
   * Grey value histogram.
   */
  private int[] histogram = new int[256];

  /**
   * The currently estimated region of interest.
   */
  private Rectangle areaOfInterest = null;

  /**
   * Estimated center of the data matrix.
   */
  private int centerX;
  private int centerY;

  /**
   * The estimated module (grids) width in pixels.
   */
  private int moduleWidth;

  /**
   * The module values read from the symbol (true means dark).
   */
  private boolean[] modules = null;

  /**
   * Symbol attributes.
   */
  private SymbolAttributes attributes;

  /**
   * Maximum module width in pixels (a twelfth of the smaller image dimension).
   */
  private int maxModuleWidth;

  /**
   * Minimum grey value found in the whole image.
   */
  private short minValue;

  /**
   * Maximum grey value found in the whole image.
   */
  private short maxValue;

  /**
   * The black white threshold.
   */
  private short bwThresh;

  /**
   * Threshold used to search the edges of the data matrix.
   */
  private short borderThresh;

  /**
   * Data matrix code decoded successfully.
   */
  private boolean valid = false;

  /**
   * The byte array which is result of reed solomon error correction.
   */
  private int[] correctedBytes = null;

  /**
   * The byte segments of the decoded contents.
   */
  private Vector byteSegments;

  /**
   * The decoded contents as string.
   */
  private String contents = null;

  /**
   * The decoded contents as hex string.
   */
  private String contentsAsHex = null;

  /**
   * A mini image represents the whole image with a
   * scale factor of (miniXsize x miniYsize).
   * While computing the area of interest, this mini image
   * holds boolean values that determine whether a cell belongs to the ROI
   * (region of interest) or not.
   */
  private int miniXsize;

  private int miniYsize;

  /**
   * Boolean array in the size of the miniImage.
   */
  private boolean[] miniImage;

  /**
   * Width of mini image.
   */
  private int miniWidth;

  /**
   * Height of mini image.
   */
  private int miniHeight;

  /**
   * The four detected corners of the data matrix.
   */
  private PrecisionPoint upperLeft;
  private PrecisionPoint upperRight;
  private PrecisionPoint lowerRight;
  private PrecisionPoint lowerLeft;

  /** STATIC GETTER FOR CREATING DATA MATRIX **/

  /**
   * This static getter optionally inverts the grey values, optionally reverses the pixel order
   * and creates a new instance of class DataMatrix. The given array is modified in place.
   * @param pixels     The array with the grey values of the image.
   * @param width      The width in pixels of the image.
   * @param height     The height in pixels of the image.
   * @param threshold  The threshold (black->white) parameter in 1/1000 of the grey value range
   *                   between the darkest and the brightest value, used to
   *                   decide whether an image position is black or white.
   * @param invert     Indicates if the grey values should be inverted.
   * @param reverse    Indicates if the order of the pixels should be reversed.
   * @return Returns a new instance of the data matrix. You can check if the image contains a
   * readable data matrix by calling the method {@link #isValid()}.
   */
  public static DataMatrix getDataMatrix(short[] pixels, int width, int height, long threshold, boolean invert, boolean reverse) {
    // The pixel array is modified in place, so a caller that keeps its own reference sees the
    // inverted or reversed values afterwards. Only the first width*height entries are touched.
    int size = width * height;
    // Inversion maps 0 to 255 and 255 to 0, so it assumes input grey values already lie in the
    // range 0 to MAX_GREYVALUE.
    if (invert) {
      for (int i = 0; i < size; i++) {
        pixels[i] = (short) (MAX_GREYVALUE - pixels[i]);
      }
    }
    if (reverse) {
      // Each pair is swapped once, so the loop stops at the middle of the array.
      for (int i = 0; i < size / 2; i++) {
        short temp = pixels[i];
        pixels[i] = pixels[size - 1 - i];
        pixels[size - 1 - i] = temp;
      }
    }
    // Inversion happens before reversal; both are pointwise or positional, so the order does not
    // change the result.
    return getDataMatrix(pixels, width, height, threshold);
  }

  /**
   * This static getter creates and returns a new instance
   * of class DataMatrix.
   * @param pixels     The array with the grey values of the image.
   * @param width      The width in pixels of the image.
   * @param height     The height in pixels of the image.
   * @param threshold  The threshold black->white parameter in 1/1000 of the grey value range
   *                   between the darkest and the brightest value, used to
   *                   decide whether an image position is black or white.
   * @return Returns a new instance of the data matrix. You can check if the image contains a
   * readable data matrix by calling the method {@link #isValid()}.
   */
  public static DataMatrix getDataMatrix(short[] pixels, int width, int height, long threshold) {
    DataMatrix dataMatrix = new DataMatrix();
    dataMatrix.processImage(pixels, width, height, threshold);
    return dataMatrix;
  }


  /** GETTER & OTHER PUBLIC METHODS **/


  /**
   * This getter returns the coordinates of the four corners
   * of a successfully decoded Data Matrix symbol.
   * The corners are stored in following order:
   * Upper left corner, upper right corner, lower right corner, lower
   * left corner (1--2
   * |  |
   * 4--3)
   * The origin (0, 0) is defined as left upper corner of the image.
   * The unit is pixels but the precision is PRECISION multiplied by it.
   * @return an array of 4 <code>PrecisionPoint</code> objects
   * representing the four corner coordinates of the successfully decoded
   * data matrix code.
   */
  public PrecisionPoint[] getCorners() {
    return new PrecisionPoint[]{upperLeft, upperRight, lowerRight, lowerLeft};
  }

  public boolean isValid() {
    return valid;
  }

  public String toString() {
    if (valid) return contents;
    else return INVALID_CODE;
  }

  public String toHexString() {
    if (valid) return contentsAsHex;
    else return INVALID_CODE;
  }

  /** CONSTRUCTORS **/
  private DataMatrix() {
    super();
  }

  /** HELPERS **/
  private void processImage(short[] pixels, int width, int height, long bwThresh) {
    this.pixels = pixels;
    this.width = width;
    this.height = height;
    // This is the upper bound for run lengths counted as module widths. For example, a 640x480
    // image gives 480/12 = 40 pixels. An image smaller than 12 pixels on its short side gives 0,
    // no run is counted, and the module width check later fails.
    maxModuleWidth = (width < height ? width / 12 : height / 12);

    // The first region of interest is the whole image; findAreaOfInterest later narrows it through
    // regionGrowing.
    areaOfInterest = new Rectangle(0, 0, width, height);

    // Every failure, including unexpected runtime errors, is caught here, so construction never
    // throws and valid stays false unless decode() reached its end.
    try {
      long t1 = System.currentTimeMillis();
      // The steps must run in this order. Each one reads fields written by the previous one:
      // thresholds, then the region of interest and mini image, then corners and symbol
      // attributes, then modules.
      computeThreshold(bwThresh);
      this.findAreaOfInterest();
      this.findCorners();
      this.readModules(false);
      // Neighborhood scanning is tried first. Only a decoding failure triggers a second read with
      // bilinear interpolation. A scan exception from the first read skips the retry.
      try {
        this.decode();
      } catch (DataMatrixDecodingException e) {
        // The retry overwrites modules completely. If the second decode also fails, its exception
        // reaches the outer handler.
        this.readModules(true); // Try again using interpolation
        this.decode();
      }
      long t2 = System.currentTimeMillis();
      Debug.out("Time for decode(): " + (t2 - t1) + "ms");
    } catch (DataMatrixScanException s) {
      Debug.out("Scan exception: " + s.getMessage());
    } catch (DataMatrixDecodingException d) {
      Debug.out("Decoding exception: " + d.getMessage());
    } catch (Throwable t) {
      Debug.out("Internal error: " + t.getClass().getName() + ": " + t.getMessage());
    }
  }

  private void computeThreshold(long bwThresh) {
    // pixels[0] seeds the range, so an empty image throws here and the outer handler catches it.
    minValue = pixels[0];
    maxValue = minValue;
    int offset = 0;
    int i;
    // Every eighth row is sampled in full, then every eighth column below. Together they form a
    // grid that is cheaper than a full scan but still hits a small dark symbol.
    for (i = 0; i < height; i += 8) {
      for (int j = 0; j < width; j++) {
        short value = pixels[offset + j];
        if (value < minValue) minValue = value;
        if (value > maxValue) maxValue = value;
      }
      // The offset advances by eight rows to match i; it is never read past the last sampled row.
      offset += width * 8;
    }
    offset = 0;
    for (i = 0; i < height; i++) {
      for (int j = 0; j < width; j += 8) {
        short value = pixels[offset + j];
        if (value < minValue) minValue = value;
        if (value > maxValue) maxValue = value;
      }
      offset += width;
    }
    // If bwThresh is 500, threshold is the average between the minimum and maximum grey value
    this.bwThresh = (short) ((maxValue * bwThresh + (1000L - bwThresh) * minValue) / 1000L);
    // The border threshold sits 20 percent higher in thousandths, capped at 1000 so it never
    // exceeds maxValue. For example, 500 gives 600, and 900 gives 1080, which is clamped to 1000.
    long borderThresh = 6 * bwThresh / 5;
    if (borderThresh > 1000L) borderThresh = 1000L;
    this.borderThresh = (short) ((maxValue * borderThresh + (1000L - borderThresh) * minValue) / 1000L);

    Debug.out("minValue: " + minValue);
    Debug.out("maxValue: " + maxValue);
    Debug.out("bwThresh: " + this.bwThresh);
    Debug.out("borderThresh: " + this.borderThresh);
  }

  private void findAreaOfInterest() throws DataMatrixScanException {

    // Besides the width, this call also sets centerX, centerY and bwThresh from the runs of median
    // length. The seed square below depends on those values.
    moduleWidth = getMedianLocalRunLength(maxModuleWidth);

    Debug.out("Module width: " + moduleWidth);
    if (moduleWidth < 1)
      throw new DataMatrixScanException("Module width could not be determined. ");
    // Mini image cells are three quarters of a module wide, so each module covers at least one
    // cell center. For example, moduleWidth=8 gives 6-pixel cells. A module width of 1 gives a
    // cell size of 0, and the divisions below would fail.
    miniXsize = miniYsize = moduleWidth * 3 / 4;

    // The +1 keeps room for the partial cell at the right and bottom edge.
    miniWidth = width / miniXsize + 1;
    miniHeight = height / miniYsize + 1;
    miniImage = new boolean[miniWidth * miniHeight];
    // This pass marks cells whose neighborhood holds both dark and light pixels.
    computeBinaryMiniImage(true);
    // Mark a square around the center as seed area for the region growing process
    int i;
    // The seed square is 2*4 cells on each side around the center, starting at center-4 and ending
    // before center+4. It assumes the center is at least four cells from the mini image border,
    // otherwise the index leaves the array.
    for (i = centerY / miniYsize - MIN_DISTANCE_CENTER_SYMBOLBORDER;
         i < centerY / miniYsize + MIN_DISTANCE_CENTER_SYMBOLBORDER; i++) {
      for (int j = centerX / miniXsize - MIN_DISTANCE_CENTER_SYMBOLBORDER;
           j < centerX / miniXsize + MIN_DISTANCE_CENTER_SYMBOLBORDER; j++) {
        miniImage[miniWidth * i + j] = true;
      }
    }
    // Region Growing process to get first approximation of ROI
    miniImage = regionGrowing(miniImage, miniWidth, miniHeight,
        new Point(centerX / miniXsize, centerY / miniYsize));

    // Corrects linear lighting gradients
    linearCompensation();

    // This second pass uses borderThresh on the compensated pixels, so dark cells, not contrast,
    // decide membership. The array still holds the visited mask from the first pass, so those
    // cells stay set.
    computeBinaryMiniImage(false);
    // Mark a square around the center as seed area for the region growing process
    for (i = centerY / miniYsize - MIN_DISTANCE_CENTER_SYMBOLBORDER;
         i < centerY / miniYsize + MIN_DISTANCE_CENTER_SYMBOLBORDER; i++) {
      for (int j = centerX / miniXsize - MIN_DISTANCE_CENTER_SYMBOLBORDER;
           j < centerX / miniXsize + MIN_DISTANCE_CENTER_SYMBOLBORDER; j++) {
        miniImage[miniWidth * i + j] = true;
      }
    }
    // Region Growing process to get final ROI
    miniImage = regionGrowing(miniImage, miniWidth, miniHeight,
        new Point(centerX / miniXsize, centerY / miniYsize));

    int left = areaOfInterest.x;
    int right = areaOfInterest.x + areaOfInterest.width;
    int top = areaOfInterest.y;
    int bottom = areaOfInterest.y + areaOfInterest.height;

    // Recompute threshold values from the pixels inside the region
    resetHistogram();
    // Only pixels whose mini cell belongs to the final region enter the histogram. This makes the
    // thresholds adapt to the symbol rather than the background.
    for (i = top; i < bottom; i++) {
      for (int j = left; j < right; j++) {
        try {
          // Pixels past the last full mini cell can map to an index outside the mini image. Those
          // pixels are logged and skipped rather than aborting.
          if (miniImage[i / miniYsize * miniWidth + j / miniXsize])
            histogram[pixels[width * i + j]]++;
        } catch (ArrayIndexOutOfBoundsException a) {
          Debug.out("Test: i=" + i + " j=" + j);
        }
      }
    }
    // The mean grey value of the region becomes the new black/white threshold.
    bwThresh = getAverageFromHistogram();
    // The border threshold lies 5/12 of a standard deviation above the mean. For example, a mean
    // of 120 and a deviation of 48 give 140.
    borderThresh = (short) (bwThresh + 5 * getStdDevFromHistogram() / 12);

    Debug.out("New bwThresh: " + bwThresh);
    Debug.out("New borderThresh: " + borderThresh);
  }

  private void findCorners() throws DataMatrixScanException, ArithmeticException {
    int minX = areaOfInterest.x;
    int minY = areaOfInterest.y;
    int maxX = areaOfInterest.x + areaOfInterest.width;
    int maxY = areaOfInterest.y + areaOfInterest.height;
    long cornerX, cornerY;
    int i;

    // Find bottom line (scanning upwards)
    Vector points;
    points = new Vector(width > height ? width : height);
    Vector linePoints;
    linePoints = new Vector(width > height ? width : height);
    int index = 0, step = 0;
    // The start values lie at the upper left of the region, so any found edge point replaces them;
    // the comparison below keeps the lowest point.
    cornerX = minX * PRECISION;
    cornerY = minY * PRECISION;
    // Find edges
    for (i = minX; i < maxX; i++) {
      PrecisionPoint p;
      // Each column is scanned upwards from the bottom row; the first dark pixel is the lower edge
      // candidate.
      if ((p = findEdge(i, maxY - 1, 0, -1, bwThresh)) != null) {
        points.addElement(p);
        if (p.y > cornerY) {
          cornerY = p.y;
          cornerX = p.x;
          index = points.size() - 1;
        }
      }
    }
    int len = points.size();
    if (len < 5)
      throw new DataMatrixScanException("Symbol too small");

    // Now cornerX and cornerY contain coordinates of the found extreme point
    if (cornerX / PRECISION < (minX + maxX) / 2) {
      // The extreme point is on the left half, so the
      // bottom line continues to the right
      step = 1;
      lowerRight = (PrecisionPoint) points.lastElement();
    } else {
      // The extreme point is on the right half, so the
      // bottom line continues to the left
      step = -1;
      // When the extreme point is the right end, it is kept as a provisional lower right corner.
      // It is replaced by a line intersection later.
      lowerRight = (PrecisionPoint) points.elementAt(index);
    }
    PrecisionPoint pLast = (PrecisionPoint) points.elementAt(index);
    PrecisionPoint p;
    // Index 0 is never visited because the condition is i > 0. Points are accepted while
    // consecutive y values do not drop by 1.5 pixels or more. After a third of the points is
    // collected, the first jump ends the line.
    for (i = index + step; i > 0 && i < len; i += step) {
      p = (PrecisionPoint) points.elementAt(i);
      if (pLast.y - p.y < 1500L) { // 1.5 pixel
        linePoints.addElement(p);
      } else if (linePoints.size() > len / 3) break;
      pLast = p;
    }
    // We got in linePoints a list of well situated points
    if (linePoints.size() < 2)
      throw new DataMatrixScanException("Detecting of lower edge of symbol failed");
    // The regression runs on the straight run of points only, so the corner region and the finder
    // pattern gaps do not bend the fitted line.
    StraightLine lowerLine = StraightLine.regressionY(linePoints);

    // Find left vertical line (scanning to the right)
    points.removeAllElements();
    linePoints.removeAllElements();
    cornerX = maxX * PRECISION;
    cornerY = minY * PRECISION;
    // Find edges
    for (i = maxY - 1; i >= minY; i--) {
      PrecisionPoint p2;
      if ((p2 = findEdge(minX, i, 1, 0, bwThresh)) != null) {
        points.addElement(p2);
        // The smallest x wins, which is the leftmost edge point.
        if (p2.x < cornerX) {
          cornerY = p2.y;
          cornerX = p2.x;
          index = points.size() - 1;
        }

      }
    }
    len = points.size();
    if (len < 5)
      throw new DataMatrixScanException("Symbol too small");

    // Now cornerX and cornerY contain coordinates of the found extreme point
    if (cornerY / PRECISION >= (minY + maxY) / 2) {
      // The extreme point is on the lower half, so the
      // left line continues upwards
      step = 1;
      upperLeft = (PrecisionPoint) points.lastElement();
    } else {
      // The extreme point is on the upper half, so the
      // left line continues downwards
      step = -1;
      upperLeft = (PrecisionPoint) points.elementAt(index);
    }
    PrecisionPoint pLast2 = (PrecisionPoint) points.elementAt(index);
    PrecisionPoint p2;
    for (i = index + step; i > 0 && i < len; i += step) {
      p2 = (PrecisionPoint) points.elementAt(i);
      // This mirrors the bottom line rule, rotated: points are accepted while x grows by less than
      // 1.5 pixels.
      if (p2.x - pLast2.x < 1500L) { // 1.5 pixel
        linePoints.addElement(p2);
      } else if (linePoints.size() > len / 3) break;
      pLast2 = p2;
    }
    // We got in linePoints a list of well situated points
    if (linePoints.size() < 2)
      throw new DataMatrixScanException("Detecting of left edge of symbol failed");
    StraightLine leftLine = StraightLine.regressionX(linePoints);


    // The lower left corner is the one corner found purely from the solid L-shaped finder edges;
    // the other three are built on it.
    lowerLeft = lowerLine.intersect(leftLine);
    if (lowerLeft == null)
      throw new DataMatrixScanException("Detecting of lower left corner failed");

    // Now we have the lower left corner of the data matrix
    // We now do not need the previous information any longer
    points.removeAllElements();
    linePoints.removeAllElements();


    // Find the upper horizontal line (scanning downwards).
    // The scan range is derived from the lower left corner and shrunk by 1/12 on each side
    int minX2 = minX + (maxY - (int) (lowerLeft.y / PRECISION));
    int maxX2 = maxX - ((int) (lowerLeft.x / PRECISION) - minX);
    int shift = (maxX2 - minX2) / 12;
    minX2 += shift;
    maxX2 -= shift;
    for (i = minX2; i < maxX2; i++) {
      PrecisionPoint p3;
      // borderThresh is higher than bwThresh, so the scan stops at lighter pixels. This helps on
      // the alternating timing edge, where dark modules are separated by light gaps.
      if ((p3 = findEdge(i, minY, 0, 1, borderThresh)) != null) {
        points.addElement(p3);
      }
    }
    len = points.size();
    // At least three module widths of points are needed so that the two-module window below slides
    // at least once.
    if (len < moduleWidth * 3)
      throw new DataMatrixScanException("Symbol too small");

    // In each window of two module widths take the point that lies furthest
    // outside, measured parallel to the lower line
    int i2;
    // Within each window of 2*moduleWidth+1 points, the one furthest outside along the lower line
    // direction is taken. This picks dark timing modules and skips the gaps between them.
    for (i = 0; i < len - moduleWidth * 2; i++) {
      PrecisionPoint minP = null;
      long min = Long.MAX_VALUE;
      for (i2 = i; i2 < i + moduleWidth * 2 + 1; i2++) {
        p = (PrecisionPoint) points.elementAt(i2);
        // p.y plus p.x times the slope ratio is constant along a line parallel to the lower edge.
        // A smaller value means the point lies further up, that is, outside.
        long d = p.y + p.x * lowerLine.nx / lowerLine.ny;
        if (d < min) {
          minP = p;
          min = d;
        }
      }
      // Add minimum point if not already added
      if (minP != null &&
          (linePoints.isEmpty() || minP != (PrecisionPoint) linePoints.lastElement())) {
        linePoints.addElement(minP);
      }
    }
    if (linePoints.size() < 2)
      throw new DataMatrixScanException("Detecting of upper edge of symbol failed");
    StraightLine upperLine = StraightLine.regressionY(linePoints);

    // Find right vertical line (scanning to the left).
    // The scan range is derived from the lower left corner and shrunk by 1/12 on each side
    points.removeAllElements();
    linePoints.removeAllElements();
    // This mirrors the upper line: corner offsets shrink the vertical scan range, then 1/12 is
    // trimmed at each end.
    int minY2 = minY + (maxY - (int) (lowerLeft.y / PRECISION));
    int maxY2 = maxY - ((int) (lowerLeft.x / PRECISION) - minX);
    shift = (maxY2 - minY2) / 12;
    minY2 += shift;
    maxY2 -= shift;
    for (i = minY2; i < maxY2; i++) {
      PrecisionPoint p4;
      if ((p4 = findEdge(maxX - 1, i, -1, 0, borderThresh)) != null) {
        points.addElement(p4);
      }
    }
    len = points.size();
    if (len < moduleWidth * 3)
      throw new DataMatrixScanException("Symbol too small");

    // This works like the upper line, but keeps the point furthest right, measured parallel to the
    // left line.
    for (i = 0; i < len - moduleWidth * 2; i++) {
      PrecisionPoint maxP = null;
      long max = Long.MIN_VALUE;
      for (i2 = i; i2 < i + moduleWidth * 2 + 1; i2++) {
        p = (PrecisionPoint) points.elementAt(i2);
        // p.x plus p.y times ny/nx is constant along a line parallel to the left edge. A larger
        // value means the point lies further right.
        long d = p.x + p.y * leftLine.ny / leftLine.nx;
        if (d > max) {
          maxP = p;
          max = d;
        }
      }
      // Add maximum point if not already added
      if (maxP != null &&
          (linePoints.isEmpty() || maxP != (PrecisionPoint) linePoints.lastElement())) {
        linePoints.addElement(maxP);
      }
    }
    if (linePoints.size() < 2)
      throw new DataMatrixScanException("Detecting of right edge of symbol failed");
    StraightLine rightLine = StraightLine.regressionX(linePoints);

    // All four corners come from line intersections; the provisional corner values set above are
    // overwritten here.
    upperLeft = leftLine.intersect(upperLine);
    upperRight = upperLine.intersect(rightLine);
    lowerRight = lowerLine.intersect(rightLine);
    if (upperLeft == null || upperRight == null || lowerRight == null)
      throw new DataMatrixScanException("Detection of corners failed");
    Debug.out("LLC: " + lowerLeft);
    Debug.out("ULC: " + upperLeft);
    Debug.out("URC: " + upperRight);
    Debug.out("LRC: " + lowerRight);

    // computeSize reads the corners just set and fills attributes. readModules and decode depend
    // on it.
    computeSize(upperLine, rightLine);
  }

  private void readModules(boolean interpolation) throws DataMatrixScanException {

    // Map the found rectangular, but potentially perspective distorted area of the data matrix
    // onto an rectangular matrix
    int mappingWidth = attributes.dataRegionWidth * attributes.dataRegionNumberX;
    int mappingHeight = attributes.dataRegionHeight * attributes.dataRegionNumberY;
    modules = new boolean[mappingHeight * mappingWidth];

    // Edge lengths are in fixpoint units; they weight the perspective correction below.
    long upperWidth = Fixpoint.sqrt(Fixpoint.sqr(upperRight.x - upperLeft.x) +
        Fixpoint.sqr(upperRight.y - upperLeft.y));
    long lowerWidth = Fixpoint.sqrt(Fixpoint.sqr(lowerRight.x - lowerLeft.x) +
        Fixpoint.sqr(lowerRight.y - lowerLeft.y));
    long leftHeight = Fixpoint.sqrt(Fixpoint.sqr(lowerLeft.x - upperLeft.x) +
        Fixpoint.sqr(lowerLeft.y - upperLeft.y));
    long rightHeight = Fixpoint.sqrt(Fixpoint.sqr(lowerRight.x - upperRight.x) +
        Fixpoint.sqr(lowerRight.y - upperRight.y));

    for (int i = 0; i < mappingHeight; i++) {
      // Skip the outer border and the two border rows between data regions
      int y = i + 1 + 2 * (i / attributes.dataRegionHeight);
      for (int j = 0; j < mappingWidth; j++) {
        int x = j + 1 + 2 * (j / attributes.dataRegionWidth); // Skip border columns

        // Module coordinates are in thousandths of a module. For example, x=3 becomes 3500, the
        // module center.
        long xpos = x * PRECISION + 500; // +500 for the center of the module square
        long ypos = y * PRECISION + 500; // +500 for the center of the module square
        // Perspective correction factors from the lengths of opposite edges
        long xcorrection = ((attributes.cols * PRECISION - xpos) * leftHeight + rightHeight * xpos) / rightHeight / attributes.cols;
        long ycorrection = ((attributes.rows * PRECISION - ypos) * upperWidth + lowerWidth * ypos) / lowerWidth / attributes.rows;
        // Positions on the upper and the lower edge line
        long x1 = upperLeft.x + ((upperRight.x - upperLeft.x) * xpos / attributes.cols / PRECISION) *
            xcorrection / PRECISION;
        long y1 = upperLeft.y + ((upperRight.y - upperLeft.y) * xpos / attributes.cols / PRECISION) *
            xcorrection / PRECISION;
        long x2 = lowerLeft.x + ((lowerRight.x - lowerLeft.x) * xpos / attributes.cols / PRECISION) *
            xcorrection / PRECISION;
        long y2 = lowerLeft.y + ((lowerRight.y - lowerLeft.y) * xpos / attributes.cols / PRECISION) *
            xcorrection / PRECISION;
        // Horizontally and vertically interpolated point
        long mx = x1 + (y * PRECISION + 500) * (x2 - x1) / attributes.rows / PRECISION * ycorrection / PRECISION;
        long my = y1 + (y * PRECISION + 500) * (y2 - y1) / attributes.rows / PRECISION * ycorrection / PRECISION;

        try {
          if (interpolation) {
            modules[i * mappingWidth + j] = getModuleValueByInterpolation(mx, my);
          } else {
            modules[i * mappingWidth + j] = getModuleValueByNeighborhoodScan(mx, my);
          }
        } catch (ArrayIndexOutOfBoundsException a) {
          throw new DataMatrixScanException("Tried to read modules out of image bounds", a);
        }
      }
    }
  }

  private void decode() throws DataMatrixDecodingException {

    // Get received codewords as integers
    int[] encodedBytes = new ModuleMapping(modules, attributes.mappingMatrixWidth, attributes.mappingMatrixHeight).getCode();

    // Do Reed Solomon error correction for each interleaved block
    correctedBytes = new int[attributes.codewordsData];
    int i, rsData, rsError;

    // The 144x144 symbol has unequal blocks: two blocks hold 155 data codewords and eight hold
    // 156, each with 62 error codewords. It cannot use the even division below.
    if (attributes == SymbolAttributes.S144x144) {
      // Order of blocks is reversed
      for (i = 0; i < 2; i++) {
        // The block index is mirrored for the output position, so block i writes to interleaved
        // slot blocks-1-i.
        errorCorrection(encodedBytes, i, 155, 62, attributes.interleavedBlocks - 1 - i);
      }
      for (i = 0; i < 8; i++) {
        errorCorrection(encodedBytes, i + 2, 156, 62, attributes.interleavedBlocks - 3 - i);
      }
    } else {
      // All other sizes split data and error codewords evenly across the interleaved blocks.
      rsData = attributes.codewordsData / attributes.interleavedBlocks;
      rsError = attributes.codewordsError / attributes.interleavedBlocks;
      // Order of blocks is reversed
      for (i = 0; i < attributes.interleavedBlocks; i++) {
        errorCorrection(encodedBytes, i, rsData, rsError, attributes.interleavedBlocks - 1 - i);
      }
    }

    // Decode the corrected bytes
    Encodation encodation = new Encodation(correctedBytes);
    encodation.decode();
    contents = encodation.getDecodedString();
    contentsAsHex = encodation.getDecodedStringAsHex();
    byteSegments = encodation.getByteSegments();
    Debug.out("Length of decoded string: " + contents.length());

    // Set valid flag which indicates that a decoding was successfull
    valid = true;
  }

  private void resetHistogram() {
    for (int i = 0; i <= MAX_GREYVALUE; i++) {
      histogram[i] = 0;
    }
  }

  private String printHistogram() {
    StringBuffer buf;
    buf = new StringBuffer("[0=" + histogram[0]);
    for (int i = 1; i <= MAX_GREYVALUE; i++) {
      buf.append("," + i + "=" + histogram[i]);
    }
    return buf.toString();
  }

  /**
   * Returns the grey value below which quantilePromille thousandths of the histogram lies. With an
   * empty histogram the first iteration breaks at i=0, and the fallback scales MAX_GREYVALUE
   * instead.
   */
  private short getQuantileFromHistogram(long quantilePromille) {
    int sumTotal = 0;
    for (int i = 0; i <= MAX_GREYVALUE; i++) {
      sumTotal += histogram[i];
    }
    // The target count is in thousandths. For example, 1000 pixels at 500 gives 500.
    sumTotal = (int) (sumTotal * quantilePromille / 1000L);
    int sumLowerHalf = 0;
    int i;
    short lastFilledIndex = 0;
    for (i = 0; i <= MAX_GREYVALUE; i++) {
      if (sumLowerHalf >= sumTotal)
        break;
      sumLowerHalf += histogram[i];
      // lastFilledIndex tracks the last non-empty bin before the current one and serves as the
      // lower end of the interpolation.
      if (i > 0 && histogram[i - 1] != 0)
        lastFilledIndex = (short) (i - 1);
    }
    // We compute quantile by interpolation
    if (i > 0) {
      // i steps back to the bin that pushed the sum past the target; the excess inside it decides
      // how far toward the earlier bin to go.
      i--;
      return (short) ((lastFilledIndex - i) * (sumLowerHalf - sumTotal) / histogram[i] + i);
    } else {
      return (short) (MAX_GREYVALUE * quantilePromille / 1000L);
    }
  }

  private short getMedianFromHistogram() {
    return getQuantileFromHistogram(500L);
  }

  private short getAverageFromHistogram() {
    int sum = 0;
    int gsum = 0;
    for (int i = 0; i <= MAX_GREYVALUE; i++) {
      sum += histogram[i];
      gsum += histogram[i] * i;
    }
    // The +sum/2 rounds to the nearest integer. An empty histogram gives the mid grey 127.
    return (sum > 0 ? (short) ((sum / 2 + gsum) / sum) : 127);
  }

  private short getStdDevFromHistogram() {
    long sum = 0;
    long gsum = 0;
    long gsum2 = 0;
    for (int i = 0; i <= MAX_GREYVALUE; i++) {
      sum += histogram[i];
      gsum += histogram[i] * i;
      // Sums use long, since squared grey values times pixel counts exceed int range for large
      // regions.
      gsum2 += (long) i*i*histogram[i];
    }
    short res;
    if (sum <= 0) res = 63; // == 127/2
    else {
      // The mean and variance are in thousandths so that the fixpoint square root keeps three
      // decimal places. The result is rounded back to whole grey values.
      long average = 1000 * gsum / sum;
      long variance = 1000 * gsum2 / sum - average*average/1000L;
      // Rounding can make the variance zero or negative for uniform regions; that case is treated
      // as zero deviation.
      if (variance <= 0) res = 0;
      else {
        try {
          long stdDev = Fixpoint.sqrt(variance);
          res = (short) ((500L + stdDev)/1000L);
        } catch (ArithmeticException a) {
          res = 0;
        }
      }
    }
    return res;
  }

  /**
   * Computes the median absolute run length in pixels of an image and
   * updates the estimated center and the black white threshold.
   */
  private int getMedianAbsoluteRunLength(int imageModuleWidth) {
    int[] runLengthFrequency = new int[imageModuleWidth + 1];
    int[] runLengthValue = new int[imageModuleWidth + 1];
    int[] runLengthX = new int[imageModuleWidth + 1];
    int[] runLengthY = new int[imageModuleWidth + 1];
    int runLengthTotal = 0;

    int i, j, offset;
    int runLength, runValue, lastX;
    for (i = 0; i < height; i++) {
      boolean last, now;
      offset = i * width;
      if (pixels[offset] >= bwThresh) last = true;
      else last = false;
      lastX = 0;
      runValue = 0;
      for (j = 0; j < width; j++) {
        short currPixel = pixels[offset + j];
        if (currPixel >= bwThresh) now = true;
        else now = false;
        if (now ^ last) {
          // It changed between background and foreground
          runLength = j - lastX;
          // Runs of length 1 and runs longer than the allowed module width are ignored as noise
          // and as background.
          if (runLength > 1 && runLength <= imageModuleWidth) {
            runLengthFrequency[runLength]++;
            // This adds the average grey value of the run, so the final per-length average is a
            // threshold midway over runs of that length.
            runLengthValue[runLength] += runValue / runLength;
            runLengthX[runLength] += (j + lastX) / 2;
            runLengthY[runLength] += i;
            runLengthTotal++;
          }
          lastX = j;

          last = now;
          runValue = 0;
        }
        runValue += currPixel;
      }
    }
    int median, d = runLengthTotal / 2;
    // Walks the frequency table until half of all counted runs are passed; median ends one past
    // the median length.
    for (median = 0; median < width && d > 0; d -= runLengthFrequency[median++]) ;
    if (median > 0) median--;
    // Update image center and threshold from the runs of median length
    if (runLengthFrequency[median] == 0) runLengthFrequency[median]++;
    centerX = runLengthX[median] / runLengthFrequency[median];
    centerY = runLengthY[median] / runLengthFrequency[median];
    Debug.out("centerX: " + centerX);
    Debug.out("centerY: " + centerY);
    bwThresh = (short) (runLengthValue[median] / runLengthFrequency[median]);
    Debug.out("bwThresh from run lengths: " + bwThresh);
    return median;
  }

  /**
   * Computes the median local run length in pixels of an image and
   * updates the estimated center and the black white threshold.
   */
  private int getMedianLocalRunLength(int imageModuleWidth) {
    int[] runLengthFrequency = new int[imageModuleWidth + 1];
    int[] runLengthValue = new int[imageModuleWidth + 1];
    int[] runLengthX = new int[imageModuleWidth + 1];
    int[] runLengthY = new int[imageModuleWidth + 1];
    int runLengthTotal = 0;

    int i, j, offset;
    int runLength, runValue, lastX;
    for (i = 0; i < height; i++) {
      boolean last;
      boolean black2white;
      boolean white2black;
      offset = i * width;
      short min = pixels[offset];
      short max = min;
      if (min >= bwThresh) last = true;
      else last = false;
      lastX = 0;
      runValue = 0;
      for (j = 0; j < width; j++) {
        short currPixel = pixels[offset + j];
        // Schmitt trigger
        if (currPixel < max - RUNLENGTH_THRESHOLD) white2black = true;
        else white2black = false;
        if (currPixel > min + RUNLENGTH_THRESHOLD) black2white = true;
        else black2white = false;
        if (white2black || black2white) {
          // White -> Black / Black -> White
          runLength = j - lastX;
          // A run is counted only when the direction flips relative to the previous transition.
          // Repeated triggers in the same direction just restart the run.
          if (last ^ black2white) {
            if (runLength > 1 && runLength <= imageModuleWidth) {
              runLengthFrequency[runLength]++;
              runLengthValue[runLength] += runValue / runLength;
              runLengthX[runLength] += (j + lastX) / 2;
              runLengthY[runLength] += i;
              runLengthTotal++;
            }
          }
          lastX = j;

          last = black2white;
          runValue = 0;
          // min and max restart at the transition pixel, so the next swing is measured from there.
          min = currPixel;
          max = currPixel;
        }
        runValue += currPixel;
        if (currPixel > max) max = currPixel;
        if (currPixel < min) min = currPixel;
      }
    }
    int median, d = runLengthTotal / 2;
    for (median = 0; median < width && d > 0; d -= runLengthFrequency[median++]) ;
    if (median > 0) median--;
    // Update image center and threshold from the runs of median length
    if (runLengthFrequency[median] == 0) runLengthFrequency[median]++;
    centerX = runLengthX[median] / runLengthFrequency[median];
    centerY = runLengthY[median] / runLengthFrequency[median];
    Debug.out("centerX: " + centerX);
    Debug.out("centerY: " + centerY);
    bwThresh = (short) (runLengthValue[median] / runLengthFrequency[median]);
    Debug.out("bwThresh from run lengths: " + bwThresh);
    return median;
  }

  /**
   * Computes the most frequent local run length in pixels of an image and
   * updates the estimated center and the black white threshold.
   */
  private int getMostFrequentLocalRunLength(int imageModuleWidth) {
    int[] runLengthFrequency = new int[imageModuleWidth + 1];
    int[] runLengthValue = new int[imageModuleWidth + 1];
    int[] runLengthX = new int[imageModuleWidth + 1];
    int[] runLengthY = new int[imageModuleWidth + 1];
    int runLengthTotal = 0;

    // For explanations see getMedianLocalRunLength

    int i, j, offset;
    int runLength, runValue, lastX;
    for (i = 0; i < height; i++) {
      boolean last;
      boolean black2white;
      boolean white2black;
      offset = i * width;
      short min = pixels[offset];
      short max = min;
      if (min >= bwThresh) last = true;
      else last = false;
      lastX = 0;
      runValue = 0;
      for (j = 0; j < width; j++) {
        short currPixel = pixels[offset + j];
        // Schmitt trigger
        if (currPixel < max - RUNLENGTH_THRESHOLD) white2black = true;
        else white2black = false;
        if (currPixel > min + RUNLENGTH_THRESHOLD) black2white = true;
        else black2white = false;
        if (white2black || black2white) {
          // It changed white -> black/ black -> white
          runLength = j - lastX;
          if (last ^ black2white) {
            if (runLength > 1 && runLength <= imageModuleWidth) {
              runLengthFrequency[runLength]++;
              runLengthValue[runLength] += runValue / runLength;
              runLengthX[runLength] += (j + lastX) / 2;
              runLengthY[runLength] += i;
              runLengthTotal++;
            }
          }
          lastX = j;

          last = black2white;
          runValue = 0;
          min = currPixel;
          max = currPixel;
        }
        runValue += currPixel;
        if (currPixel > max) max = currPixel;
        if (currPixel < min) min = currPixel;
      }
    }
    // The index is still called median but holds the most frequent length; ties keep the shorter
    // length.
    int median = 1, max = runLengthFrequency[1];
    for (j = 2; j < width && j <= imageModuleWidth; j++)
      if (runLengthFrequency[j] > max) {
        max = runLengthFrequency[j];
        median = j;
      }
    // Update image center and threshold from the runs of most frequent length
    if (runLengthFrequency[median] == 0) runLengthFrequency[median]++;
    centerX = runLengthX[median] / runLengthFrequency[median];
    centerY = runLengthY[median] / runLengthFrequency[median];
    Debug.out("centerX: " + centerX);
    Debug.out("centerY: " + centerY);
    bwThresh = (short) (runLengthValue[median] / runLengthFrequency[median]);
    Debug.out("bwThresh from run lengths: " + bwThresh);
    return median;
  }

  private void computeBinaryMiniImage(boolean findAreaOfInterest) {
    // Relative threshold for the grey value range in the neighborhood
    short relThresh = RELATIVE_THRESHOLD * 3;

    // The neighborhood reaches half a module plus two pixels around the cell center. The start and
    // end limits below keep that window inside the image.
    int maxDist = moduleWidth / 2 + 2; // +2 for security

    int startX = areaOfInterest.x / miniXsize;
    // The first cell index is raised until its pixel window stays at least maxDist from the left
    // border.
    if (miniXsize * startX < maxDist) startX = (maxDist + miniXsize - 1) / miniXsize;
    int startY = areaOfInterest.y / miniYsize;
    if (miniYsize * startY < maxDist) startY = (maxDist + miniYsize - 1) / miniYsize;
    int endX = (areaOfInterest.x + areaOfInterest.width) / miniXsize;
    if (width - 1 - miniXsize * endX < maxDist) endX = (width - 1 - maxDist) / miniXsize;
    int endY = (areaOfInterest.y + areaOfInterest.height) / miniYsize;
    if (height - 1 - miniYsize * endY < maxDist) endY = (height - 1 - maxDist) / miniYsize;

    for (int i = startY; i < endY; i++) {
      for (int j = startX; j < endX; j++) {
        // The offset points at the cell center. (width+1)*(miniYsize/2) moves half a cell down and
        // half a cell right, assuming square cells.
        int offset = (miniYsize * i) * width + miniXsize * j + (width + 1) * (miniYsize / 2);
        if (findAreaOfInterest) {
          short m = pixels[offset];
          short max = m;
          short min = m;
          // The labeled break stops at the first sign of enough contrast, so only ambiguous cells
          // cost a full window scan.
          morphLoop:
          for (int i2 = -maxDist; i2 <= maxDist; i2++) {
            for (int j2 = -maxDist; j2 <= maxDist; j2++) {
              m = pixels[offset + i2 * width + j2];
              if (m < min) min = m;
              else if (m > max) max = m;
              // If total gray value range > relThresh,
              // there is a dark and light position in the neighborhood
              if (max - min > relThresh) {
                miniImage[miniWidth * i + j] = true;
                break morphLoop;
              }
            }
          }
        } else {
          // Mark the cell if there is a dark pixel in the neighborhood
          checkLoop:
          for (int i2 = -maxDist; i2 <= maxDist; i2++) {
            for (int j2 = -maxDist; j2 <= maxDist; j2++) {
              short m = pixels[offset + i2 * width + j2];
              // In this pass one pixel darker than the border threshold is enough to mark the
              // cell.
              if (m < borderThresh) {
                miniImage[miniWidth * i + j] = true;
                break checkLoop;
              }
            }
          }
        }
      }
    }
  }

  /**
   * To suppress linear illumination fluctuations this function should be called before
   * binarization. It fits a linear grey value plane to the border pixels of the area of
   * interest and subtracts it from the area.
   */
  private void linearCompensation() {
    int left = areaOfInterest.x;
    int right = areaOfInterest.x + areaOfInterest.width - 1;
    int top = areaOfInterest.y;
    int bottom = areaOfInterest.y + areaOfInterest.height - 1;
    long xmean, ymean;
    long xmeandev, ymeandev, xgmeandev, ygmeandev, xxmeandev, yymeandev, xymeandev;
    long det, a, b;
    int i, j;
    short m;

    // Coordinates are centered on the region mean in thousandths of a pixel, so the sums below
    // stay small and the plane fit keeps precision.
    xmean = (left + right) * PRECISION / 2;
    ymean = (top + bottom) * PRECISION / 2;

    // Compute sums after moving region into the origin
    // (for increased precision)
    xgmeandev = ygmeandev = xxmeandev = yymeandev = xymeandev = 0;
    int offset = top * width;

    // Only the four border lines of the region feed the fit. The symbol interior would bias the
    // plane toward module contrast. Corner pixels are counted twice.
    for (i = left, ymeandev = top * PRECISION - ymean; i <= right; i++) {
      m = pixels[offset + i];
      xmeandev = i * PRECISION - xmean;
      xxmeandev += xmeandev * xmeandev;
      yymeandev += ymeandev * ymeandev;
      xymeandev += xmeandev * ymeandev;
      xgmeandev += m * xmeandev;
      ygmeandev += m * ymeandev;
    }
    offset = bottom * width;
    for (i = left, ymeandev = bottom * PRECISION - ymean; i <= right; i++) {
      m = pixels[offset + i];
      xmeandev = i * PRECISION - xmean;
      xxmeandev += xmeandev * xmeandev;
      yymeandev += ymeandev * ymeandev;
      xymeandev += xmeandev * ymeandev;
      xgmeandev += m * xmeandev;
      ygmeandev += m * ymeandev;
    }
    for (j = top, xmeandev = left * PRECISION - xmean; j <= bottom; j++) {
      m = pixels[width * j + left];
      ymeandev = j * PRECISION - ymean;
      xxmeandev += xmeandev * xmeandev;
      yymeandev += ymeandev * ymeandev;
      xymeandev += xmeandev * ymeandev;
      xgmeandev += m * xmeandev;
      ygmeandev += m * ymeandev;
    }
    for (j = top, xmeandev = right * PRECISION - xmean; j <= bottom; j++) {
      m = pixels[width * j + right];
      ymeandev = j * PRECISION - ymean;
      xxmeandev += xmeandev * xmeandev;
      yymeandev += ymeandev * ymeandev;
      xymeandev += xmeandev * ymeandev;
      xgmeandev += m * xmeandev;
      ygmeandev += m * ymeandev;
    }
    // Sums are scaled back one PRECISION step before forming the determinant so the products stay
    // within long range.
    xxmeandev /= PRECISION;
    yymeandev /= PRECISION;
    xymeandev /= PRECISION;
    det = xxmeandev / PRECISION * yymeandev - xymeandev / PRECISION * xymeandev;
    // det can be negative
    a = (yymeandev * xgmeandev - xymeandev * ygmeandev) / det;
    b = (xxmeandev * ygmeandev - xymeandev * xgmeandev) / det;
    // The labels print b as a and a as b.
    Debug.out("Lin. compensation a: " + b + ", b: " + a);

    short correction;
    for (i = top; i <= bottom; i++) {
      offset = i * width;
      ymeandev = i * PRECISION - ymean;
      for (j = left; j <= right; j++) {
        xmeandev = j * PRECISION - xmean;
        // The plane's grey value offset at each pixel is subtracted, rounded by PRECISION/2. The
        // plane passes through zero at the region center, so the mean brightness stays.
        correction = (short) (((a * xmeandev + b * ymeandev) / PRECISION + PRECISION / 2L) / PRECISION);
        m = (short) (pixels[offset + j] - correction);
        // Clamping keeps the results inside the 0 to 255 histogram range used later.
        if (m < 0) m = 0;
        if (m > MAX_GREYVALUE) m = MAX_GREYVALUE;
        pixels[offset + j] = m;
      }
    }
  }

  /**
   * Binomial filtering of the area of interest: repeated averaging of neighboring
   * pixels, first along the rows, then along the columns.
   */
  private short[] binomialFilter(int filterWidth) {
    int areaWidth = areaOfInterest.width;
    int areaHeight = areaOfInterest.height;

    // ****** Row filter *******
    short[] buffer1 = new short[areaWidth * areaHeight];
    int i;
    int j;
    // The region is first copied into its own buffer, so filtering never touches the image pixels.
    for (i = 0; i < areaHeight; i++)
      for (j = 0; j < areaWidth; j++)
        buffer1[i * areaWidth + j] = pixels[(areaOfInterest.y + i) * width + areaOfInterest.x + j];

    // Two buffers are used for filter iterations
    short[] buffer2 = new short[areaWidth * areaHeight];
    short[] buffer3;

    // Average each pixel with its neighbor; the shift alternates between
    // iterations so that the result stays centered. The pixel at the
    // uncovered end of each row is replicated.
    int shift = 0;
    int row, col, x;
    int offset = 0;
    for (i = 0; i < filterWidth; i++) {
      // Alternating between the forward and backward neighbor means two passes weight a pixel 1/4,
      // 1/2, 1/4 with no net shift.
      shift = i % 2;
      offset = 0;
      for (row = 0; row < areaHeight; row++) {
        for (col = 0; col < areaWidth - 1; col++) {
          x = offset + col + shift;
          buffer2[x] = (short) ((buffer1[x - shift] + buffer1[x + 1 - shift]) / 2);
        }
        if (shift == 0) {
          // Replicate last pixel
          buffer2[offset + areaWidth - 1] = buffer2[offset + areaWidth - 2];
        } else {
          buffer2[offset] = buffer2[offset + 1];
        }
        // Proceed to the next row
        offset += areaWidth;
      }
      // Buffers are swapped after each pass, so buffer1 always holds the latest result.
      buffer3 = buffer1;
      buffer1 = buffer2;
      buffer2 = buffer3;
    }

    // ***** Column filter ******
    for (i = 0; i < filterWidth; i++) {
      // In the column pass the shift is a whole row, the same alternating scheme applied
      // vertically.
      shift = (i % 2) * areaWidth; // shift either 0 or one line
      for (col = 0; col < areaWidth; col++) {
        offset = 0;
        for (row = 0; row < areaHeight - 1; row++) {
          x = offset + col + shift;
          buffer2[x] = (short) ((buffer1[x - shift] + buffer1[x + areaWidth - shift]) / 2);
          offset += areaWidth;
        }
        if (shift == 0) {
          // Replicate last pixel
          buffer2[offset + col] = buffer2[offset + col - areaWidth];
        } else {
          // Replicate first pixel
          buffer2[col] = buffer2[col + areaWidth];
        }
      }
      buffer3 = buffer1;
      buffer1 = buffer2;
      buffer2 = buffer3;
    }

    return buffer1;
  }

  /**
   * Subtracts a low pass filtered version of the image from itself. (high pass filtering)
   */
  private void highPass() {
    resetHistogram();
    // The low pass kernel spans HIGH_PASS_LIMIT module widths, so module-scale detail survives
    // while slower shading is removed.
    short[] filteredImage = binomialFilter(moduleWidth * HIGH_PASS_LIMIT);
    int offset;
    int offset2;
    for (int i = 0; i < areaOfInterest.height; i++) {
      offset = (areaOfInterest.y + i) * width + areaOfInterest.x;
      offset2 = i * areaOfInterest.width;
      for (int j = 0; j < areaOfInterest.width; j++) {
        // Re-centering on bwThresh keeps the filtered values around the existing threshold rather
        // than around zero.
        short v = (short) (bwThresh + pixels[offset + j] - filteredImage[offset2 + j]);
        if (v < 0) v = 0;
        if (v > MAX_GREYVALUE) v = MAX_GREYVALUE;
        pixels[offset + j] = v;
        histogram[v]++;
      }
    }
  }

  private void improveContrast() {
    resetHistogram();
    short[] filteredImage = binomialFilter(moduleWidth / 2);
    int offset;
    int offset2;
    for (int i = 0; i < areaOfInterest.height; i++) {
      offset = (areaOfInterest.y + i) * width + areaOfInterest.x;
      offset2 = i * areaOfInterest.width;
      for (int j = 0; j < areaOfInterest.width; j++) {
        // This is unsharp masking with gain 1: the pixel plus its difference from a half-module
        // blur.
        short v = (short) (2 * pixels[offset + j] - 1 * filteredImage[offset2 + j]);
        if (v < 0) v = 0;
        if (v > MAX_GREYVALUE) v = MAX_GREYVALUE;
        pixels[offset + j] = v;
        histogram[v]++;
      }
    }
  }

  /**
   * Interpolates the grey value at a point between the pixels
   * bilinearly from the four surrounding pixels.
   * @param xi x coordinate in fixpoint pixel widths
   * @param yi y coordinate in fixpoint pixel widths
   * @return true if the interpolated grey value is below the black white threshold
   */
  private boolean getModuleValueByInterpolation(long xi, long yi) throws DataMatrixScanException {
    int xz = (int) (xi / PRECISION);
    int yz = (int) (yi / PRECISION);
    // The limits leave room for the +1 neighbors on the right and below.
    if (xz < 0 || xz > width - 2 ||
        yz < 0 || yz > height - 2) {
      throw new DataMatrixScanException("Read position out of image bounds");
    }
    // Fractional parts of the position
    long xn = xi % PRECISION;
    long yn = yi % PRECISION;
    short v1 = pixels[width * yz + xz];
    short v2 = pixels[width * yz + xz + 1];
    short v3 = pixels[width * (yz + 1) + xz];
    short v4 = pixels[width * (yz + 1) + xz + 1];
    // Interpolates along x on the upper and lower pixel pair, then blends them by the y fraction.
    // All terms are scaled by PRECISION and divided back at the end.
    long modValue = ((PRECISION - yn) * (v1 * PRECISION + (v2 - v1) * xn) / PRECISION +
        (v3 * PRECISION + (v4 - v3) * xn) * yn / PRECISION) / PRECISION;
    return modValue < bwThresh;
  }

  /**
   * Decides whether a module is dark by scanning for edges in the four
   * directions around its center.
   */
  private boolean getModuleValueByNeighborhoodScan(long xi, long yi) {
    final int[][] loopdir = new int[][]{
        {1, 0}, // x+
        {-1, 0}, // x-
        {0, 1}, // y+
        {0, -1} // y-
    };
    int blacks = 0;
    int whites = 0;

    // Positions are in thousandths of a pixel; +500 rounds to the nearest pixel for non-negative
    // values.
    int xz = (int)((xi + 500) / PRECISION); // Round to nearest pixel
    int yz = (int)((yi + 500) / PRECISION); // Round to nearest pixel

    for (int i = 0; i < loopdir.length; i++) {
      short max = pixels[width * yz + xz];
      short min = max;
      int j;
      // Each direction scans up to two module widths. The first swing of RELATIVE_THRESHOLD
      // relative to the extremes seen so far decides that direction's vote.
      for (j = 1; j < moduleWidth * 2; j++) {
        try {
          short g = pixels[width * (loopdir[i][1] * j + yz) + xz + loopdir[i][0] * j];
          // A drop means the center is lighter than what follows, which counts as a vote for
          // white.
          if (g < max - RELATIVE_THRESHOLD) {
            whites++;
            break;
          } else if (g > min + RELATIVE_THRESHOLD) {
            blacks++;
            break;
          }
          if (g < min) min = g;
          else if (g > max) max = g;
        } catch (ArrayIndexOutOfBoundsException a) {
          // Out of image bounds: skip this step
        }
      }
    }
    // A tie, including no edge found in any direction, falls back to comparing the center pixel
    // with bwThresh.
    return (blacks == whites ?
        // Decide by grey value comparison to the current ROI global threshold
        pixels[width * yz + xz] < bwThresh
        // Decide by number of edges found
        : blacks > whites);
  }

  private boolean[] erosion(boolean[] pixels, int width, int height) {
    boolean[] erodedImage = new boolean[width * height];
    int i, j, offset;
    // Border pixels are left false because they lack a full 3x3 neighborhood.
    for (i = 1; i < height - 1; i++) {
      for (j = 1; j < width - 1; j++) {
        offset = i * width + j;
        erodedImage[offset] =
            pixels[offset] && pixels[offset - 1] && pixels[offset + 1] &&
                pixels[offset - width] && pixels[offset + width] &&
                pixels[offset - width - 1] && pixels[offset - width + 1] &&
                pixels[offset + width - 1] && pixels[offset + width + 1];
      }
    }
    return erodedImage;
  }

  private boolean[] dilation(boolean[] pixels, int width, int height) {
    boolean[] dilatedImage = new boolean[width * height];
    int i, j, offset;
    for (i = 1; i < height - 1; i++) {
      for (j = 1; j < width - 1; j++) {
        offset = i * width + j;
        dilatedImage[offset] =
            pixels[offset] || pixels[offset - 1] || pixels[offset + 1] ||
                pixels[offset - width] || pixels[offset + width] ||
                pixels[offset - width - 1] || pixels[offset - width + 1] ||
                pixels[offset + width - 1] || pixels[offset + width + 1];
      }
    }
    return dilatedImage;
  }

  /**
   * An explicit stack with one slot per cell holds the 4-connected flood fill, since each cell is
   * pushed at most once. The returned mask marks the grown region only.
   */
  private boolean[] regionGrowing(boolean[] pixels, int width, int height, Point startPixel)
      throws DataMatrixScanException {
    boolean[] visitedPixels = new boolean[width * height];

    int[] dynX = new int[width * height];
    int[] dynY = new int[width * height];
    dynX[0] = startPixel.x;
    dynY[0] = startPixel.y;
    // The start cell is visited even if it is not marked; the callers set the seed square first so
    // it is.
    visitedPixels[startPixel.y * width + startPixel.x] = true;
    int dynP = 1;
    int x, y, np, minX = startPixel.x, maxX = startPixel.x, minY = startPixel.y, maxY = startPixel.y;
    while (dynP > 0) {
      // Pop one point out of the segment list
      x = dynX[--dynP];
      y = dynY[dynP];
      if (x < minX) minX = x;
      else if (x > maxX) maxX = x;
      if (y < minY) minY = y;
      else if (y > maxY) maxY = y;
      // After the left neighbor is checked, x is shifted by +2 to the right neighbor, then
      // restored; y works the same way for up and down.
      x--;
      if (x >= 0) {
        np = y * width + x;
        if (pixels[np] && !visitedPixels[np]) {
          dynX[dynP] = x;
          dynY[dynP++] = y;
          visitedPixels[np] = true;
        }
      }
      x = x + 2;
      if (x < width) {
        np = y * width + x;
        if (pixels[np] && !visitedPixels[np]) {
          dynX[dynP] = x;
          dynY[dynP++] = y;
          visitedPixels[np] = true;
        }
      }
      x--;
      y--;
      if (y >= 0) {
        np = y * width + x;
        if (pixels[np] && !visitedPixels[np]) {
          dynX[dynP] = x;
          dynY[dynP++] = y;
          visitedPixels[np] = true;
        }
      }
      y = y + 2;
      if (y < height) {
        np = y * width + x;
        if (pixels[np] && !visitedPixels[np]) {
          dynX[dynP] = x;
          dynY[dynP++] = y;
          visitedPixels[np] = true;
        }
      }
    }
    // Adjust region size
    areaOfInterest = new Rectangle((minX - 1) * miniXsize + miniXsize / 2, (minY - 1) * miniYsize + miniYsize / 2,
        (maxX - minX + 2) * miniXsize, (maxY - minY + 2) * miniYsize);
    if (areaOfInterest.x < 0) areaOfInterest.x = 0;
    if (areaOfInterest.y < 0) areaOfInterest.y = 0;
    if (areaOfInterest.x + areaOfInterest.width > this.width)
      areaOfInterest.width = this.width - areaOfInterest.x;
    if (areaOfInterest.y + areaOfInterest.height > this.height)
      areaOfInterest.height = this.height - areaOfInterest.y;

    return visitedPixels;
  }

  /**
   * Scans from the start point in the given step direction within the area of interest
   * and returns the interpolated position where the grey value falls below the threshold,
   * or null if no such position is found.
   */
  private PrecisionPoint findEdge(int startX, int startY, int stepX, int stepY, short threshold)
      throws DataMatrixScanException {
    int minX = areaOfInterest.x;
    int minY = areaOfInterest.y;
    int maxX = areaOfInterest.x + areaOfInterest.width - 1;
    int maxY = areaOfInterest.y + areaOfInterest.height - 1;
    int x = startX;
    int y = startY;
    // Skip pixels outside the region found in the mini image
    while (x >= minX && x <= maxX && y >= minY && y <= maxY &&
        !miniImage[y / miniYsize * miniWidth + x / miniXsize]) {
      x += stepX;
      y += stepY;
    }
    // Skip through pixels that are not darker than the threshold
    while (x >= minX && x <= maxX && y >= minY && y <= maxY &&
        pixels[width * y + x] >= threshold) {
      x += stepX;
      y += stepY;
    }
    int muX;
    int muY;
    PrecisionPoint p;
    if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
      // Interpolation between the last bright and the first dark pixel
      int dm = pixels[(y - stepY) * width + x - stepX] - threshold;
      if (dm < 0) dm = 0;
      int dp = threshold - pixels[width * y + x];
      // dp is never negative because the loop above stopped on a pixel below the threshold, and dm
      // was just clamped. The check therefore never fires.
      if (dm < 0 || dp < 0)
        throw new DataMatrixScanException("Internal error: Edge detection failed");
      // The edge lies at the fraction dm/(dm+dp) of the step past the last bright pixel. For
      // example, dm=30 and dp=10 give 0.75.
      muY = (y - stepY) * PRECISION + stepY * dm * PRECISION / (dm + dp);
      muX = (x - stepX) * PRECISION + stepX * dm * PRECISION / (dm + dp);
      p = new PrecisionPoint(muX, muY);
    } else {
      p = null;
    }
    return p;
  }

  /**
   * Computes size of data matrix from the fourier power spectra of the upper and right edge lines.
   */
  private void computeSize(StraightLine upperLine, StraightLine rightLine)
      throws DataMatrixScanException {
    int i;

    // Distance of the scan lines from the edge lines, inwards
    long offset = moduleWidth * PRECISION / 3;
    if (offset < 1000L) offset = 1000L;
    if (offset > 2000L) offset = 2000L;
    Debug.out("Border offset: " + offset);
    long[] values;
    // Go through upper and right line to get respective line spectra
    int lineEndX, lineBeginX, lineBeginY, lineEndY;
    lineBeginX = (int) ((upperLeft.x + PRECISION / 2) / PRECISION); // + PRECISION/2 for real rounding
    lineEndX = (int) ((upperRight.x + PRECISION / 2) / PRECISION); // + PRECISION/2 for real rounding
    values = new long[lineEndX - lineBeginX + 1];
    // Upper line
    i = lineBeginX;
    while (i <= lineEndX) {
      try {
        // Coordinate on the border line, moved inwards by offset
        int y = (int) ((upperLine.d - upperLine.nx * i * PRECISION / upperLine.ny + offset)
            / PRECISION);
        short m = pixels[width * y + i];
        values[i++ - lineBeginX] = m;
      } catch (ArrayIndexOutOfBoundsException a) {
        throw new DataMatrixScanException("Computation of symbol size failed");
      }
    }
    // Fourier transformation of the upper line
    long[] upperValues = Fourier.powerSpectrum(values);
    lineEndY = (int) ((lowerRight.y + PRECISION / 2) / PRECISION); // + PRECISION/2 for real rounding
    lineBeginY = (int) ((upperRight.y + PRECISION / 2) / PRECISION); // + PRECISION/2 for real rounding
    values = new long[lineEndY - lineBeginY + 1];
    // Right line
    i = lineEndY;
    while (i >= lineBeginY) {
      try {
        // See upper line for explanations...
        short m = pixels[width * i + (int) ((rightLine.d - rightLine.ny * i * PRECISION / rightLine.nx - offset) / PRECISION)];
        values[lineEndY - i--] = m;
      } catch (ArrayIndexOutOfBoundsException a) {
        throw new DataMatrixScanException("Computation of symbol size failed");
      }
    }
    // Fourier transformation of the right line
    long[] rightValues = Fourier.powerSpectrum(values);
    // We search for the position of the maximum in both spectra
    int x, x1, x2;
    long max, max1, max2;
    max1 = max2 = max = -1;
    x1 = x2 = x = 0;
    // Bin 0, the mean, is skipped. Only the lower half is searched, since a real signal's spectrum
    // mirrors above it.
    for (i = 1; i < upperValues.length / 2; i++)
      if (upperValues[i] > max) {
        max = upperValues[i];
        x1 = i;
      }
    max = -1;
    for (i = 1; i < rightValues.length / 2; i++)
      if (rightValues[i] > max) {
        max = rightValues[i];
        x2 = i;
      }
    // Find maximum of both spectra added
    max = -1;
    // The summed spectrum is used because square symbols have the same period on both edges.
    // Adding them makes the peak robust when one edge is noisy.
    for (i = 1; i < upperValues.length / 2 && i < rightValues.length / 2; i++)
      if (upperValues[i] + rightValues[i] > max) {
        max = upperValues[i] + rightValues[i];
        x = i;
      }
    int sizeX;
    int sizeY;
    // The separate estimates are only logged and then overwritten by the common maximum.
    sizeX = x1 * 2;
    sizeY = x2 * 2;
    Debug.out("sizeX, sizeY: " + sizeX + ", " + sizeY);
    // Compute size of symbol area from the common maximum
    sizeY = x * 2;
    sizeX = x * 2;
    // A size not found in the symbol table returns null and aborts with a scan exception.
    attributes = getSymbolAttributes(sizeX, sizeY);
    if (attributes == null)
      throw new DataMatrixScanException("Invalid size of symbol");
    Debug.out("Final size: " + attributes.cols);
  }

  /**
   * Return the attributes of a data matrix.
   * Currently only square data matrix is supported: the larger size is tried first,
   * then the smaller one.
   * @param sizeX Horizontal size in number of rectangular modules.
   * @param sizeY Vertical size in number of rectangular modules.
   */
  private SymbolAttributes getSymbolAttributes(int sizeX, int sizeY) {
    int minSize, maxSize;
    if (sizeX > sizeY) {
      minSize = sizeY;
      maxSize = sizeX;
    } else {
      minSize = sizeX;
      maxSize = sizeY;
    }
    // Both tries are square, so non-square symbols are never matched.
    SymbolAttributes attr = SymbolAttributes.getSymbolAttributes(maxSize, maxSize);
    if (attr == null)
      attr = SymbolAttributes.getSymbolAttributes(minSize, minSize);
    return attr;
  }

  /**
   * Corrects one interleaved Reed Solomon block and writes its data codewords
   * into the corrected bytes.
   */
  private void errorCorrection(int[] encBlock, int blockOffset, int k, int rsError, int icBlockOffset)
      throws DataMatrixDecodingException {
    // Coefficients of the field polynomial of GF(2^8)
    int[] irrPolyCoeff = new int[]{1, 0, 1, 1, 0, 1, 0, 0, 1};
    GaloisField gf = new GaloisField(2, 8, irrPolyCoeff);
    ReedSolomon reedSol = new ReedSolomon(gf, rsError);
    int[] decBlock = new int[k + rsError];

    int i;
    // First received block contains the error correction codewords
    for (i = 0; i < rsError; i++) {
      // Error codewords of this block are taken from the start of the encoded array, interleaved
      // with stride interleavedBlocks.
      decBlock[i] = encBlock[attributes.interleavedBlocks * i + blockOffset];
    }

    // Received block are the information codewords
    int offset;
    // Data codewords are taken from the end of the array, counted back from its length. The stride
    // is again interleavedBlocks.
    offset = encBlock.length - attributes.interleavedBlocks * k + blockOffset;
    for (i = 0; i < k; i++) {
      decBlock[rsError + i] = encBlock[attributes.interleavedBlocks * i + offset];
    }

    try {
      // Error correction
      int errno = reedSol.decode(decBlock);
      Polynomial currCodeword;
      if (errno == 0) {
        Debug.out("No erasures/errors");
        currCodeword = reedSol.getPolyR();
      } else {
        if (errno == 1) {
          Debug.out("Corrected erasures: " + reedSol.getR());
          currCodeword = reedSol.getPolyC();
        } else {
          throw new DataMatrixDecodingException("Reed Solomon error correction failed. ");
        }
      }

      // Copy corrected array
      for (i = 0; i < k; i++) {
        // The polynomial stores the highest coefficient last. Data codewords are therefore read
        // from index k+rsError-1 downwards.
        correctedBytes[attributes.interleavedBlocks * i + icBlockOffset] = currCodeword.getCoeffAt(
            k + rsError - 1 - i);
      }
    } catch (Exception e) {
      throw new DataMatrixDecodingException("Error correction of symbol failed. ", e);
    }
  }

  /**
   * The segments are null unless decoding succeeded.
   */
  public Vector getByteSegments() {
    return byteSegments;
  }

}

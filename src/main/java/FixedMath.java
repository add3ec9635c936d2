// Fixed-point helpers using 12 fractional bits (4096 == 1.0)
public abstract class FixedMath
{
  // Sine of 0..90 degrees, one entry per degree, scaled by 4096
  private static final int[]    SINE_TABLE             =
  {
    0,    71,    142,    214,    285,    357,       428,    499,       570,    641,    711,     781,
    851,    921,    990,    1060, 1128,    1197,    1265,    1333,    1400, 1468,    1534,    1600,
    1665,    1730,    1795,    1859, 1922,    1985,    2048,    2109,    2170, 2230,    2290,    2349,
    2407,    2464,    2521,    2577, 2632,    2686,    2740,    2793,    2845, 2896,    2946,    2995,
    3043,    3091,    3137,    3183, 3227,    3271,    3313,    3355,    3395, 3434,    3473,    3510,
    3547,    3582,    3616,    3649, 3681,    3712,    3741,    3770,    3797, 3823,    3849,    3872,
    3895,    3917,    3937,    3956, 3974,    3991,    4006,    4020,    4033, 4045,    4056,    4065,
    4073,    4080,    4086,    4090, 4093,    4095,    4096
  };
  /**
   * Shared by all calls; each parseFixed and fixedMultiply call overwrites these.
   */
  private static String       parsedFraction;
  private static int                 scratch;

  /**
   * Multiplies two 12-bit fixed-point values. If either one is whole (low 12 bits zero), it
   * shortcuts to a plain multiply by that operand's integer part: 8192 (2.0) times 3000 gives
   * 6000. Otherwise it multiplies the magnitudes by splitting each into integer and fraction parts
   * and summing four partial products, then restores the sign.
   */
  public static int fixedMultiply(int a, int b)
  {
    boolean isNegative = false;
    if ((a & 0xFFF) == 0)
    {
      return (a >> 12) * b;
    }
    else if ((b & 0xFFF) == 0)
    {
      return a * (b >> 12);
    }
    if (((a < 0) && (b > 0)) || (a > 0) && (b < 0))
    {
      isNegative = true;
    }
    if (a < 0)
    {
      a = -a;
    }
    if (b < 0)
    {
      b = -b;
    }
    // Drop precision on large operands to limit overflow
    int shift = 0;
    // Past these thresholds each operand is rounded up by 2 to the power shift (4 for shift 2),
    // and the cross terms are pre-shifted, giving up low bits for headroom.
    if ((a > 413695) || (b > 413695))
    {
      shift = 2;
    }
    if ((a > 4100095) || (b > 4100095))
    {
      shift = 4;
    }
    if ((a > 41025535) || (b > 41025535))
    {
      shift = 6;
    }
    if (shift > 0)
    {
      scratch = 2 << shift - 1;
      a += scratch;
      b += scratch;
    }
    scratch = (a >> 12) * (b >> 12) << 12;
    scratch += (a & 0xFFF) * (b & 0xFFF) >> 12;
    scratch += (
                 (((a & -0x1000) >> shift) * ((b & 0xFFF) >> shift))
                 >> (12 - (shift << 1))
               );
    scratch += (
                 (((a & 0xFFF) >> shift) * ((b & -0x1000) >> shift))
                 >> (12 - (shift << 1))
               );
    // A negative total means the sum wrapped past the int range, and it is raised as
    // ArithmeticException.
    if (scratch < 0)
    {
      throw new ArithmeticException("Out of bounds");
    }
    return ((isNegative) ? (-scratch) : scratch);
  }

  /**
   * Parses a decimal string to fixed point using at most four fraction digits, padding shorter
   * fractions with zeros. The fraction adds ((digits + 1) << 12) / 10000, so "0.79" becomes 7900,
   * then 32362496 / 10000 = 3236. A leading minus negates the result.
   */
  public static int parseFixed(String string)
  {
    boolean isNegative = false;
    if (string.charAt(0) == '-')
    {
      isNegative = true;
    }
    // Without a dot this stays "-1", so the + 1 below makes the fraction term zero.
    parsedFraction = "-1";
    int indexOfDot = -1;
    if ((indexOfDot = string.indexOf('.')) >= 0)
    {
      parsedFraction =
        string.substring(indexOfDot + 1, string.length());
      while (parsedFraction.length() < 4)
      {
        parsedFraction += "0";
      }
      if (parsedFraction.length() > 4)
      {
        parsedFraction = parsedFraction.substring(0, 4);
      }
    }
    else
    {
      indexOfDot = string.length();
    }
    scratch =
      Integer.parseInt(
        string.substring(((isNegative) ? 1 : 0), indexOfDot)
      );
    scratch <<= 12;
    scratch +=
      (
        (Integer.parseInt(parsedFraction) + 1) << 12
      ) / 10000;
    scratch = ((isNegative) ? (-scratch) : scratch);
    return scratch;
  }

  // Angle is in fixed-point radians (25736 == 2 * PI)
  public static int sinOfAngle(int angle)
  {
    int timesTen = 0;
    // Negative angles are raised by whole turns; larger ones are reduced modulo one turn.
    while (angle < 0)
    {
      angle += 25736;
    }
    if (angle > 25736)
    {
      angle %= 25736;
    }
    // Whole degrees at about 71.4 units per degree; 3236 gives 45.
    int representation = angle * 10 / 714;
    // Tenths of a degree beyond the whole degree, used for interpolation: 3236 gives 453 - 450 =
    // 3. Exact quarter turns keep 0.
    if ((angle != 0)      && (angle != 6434) && (angle != 12868)
        && (angle != 19302) && (angle != 25736))
    {
      int factor = angle * 100 / 714;
      int wholeTenths = representation * 10;
      timesTen = factor - wholeTenths;
    }
    // The first quadrant reads the table directly, the second mirrors about 180 degrees, and the
    // third and fourth negate. Example: 3236 gives interpolateSine(45, 3) = 2896 + (50 / 10) * 3 =
    // 2911.
    if (representation <= 90)
    {
      return interpolateSine(representation, timesTen);
    }
    else if (representation * 10 + timesTen <= 1800)
    {
      // Mirrored in tenths of a degree, so the fraction counts back from 180.
      int newValue = 1800 - (representation * 10 + timesTen);
      return interpolateSine(newValue / 10, newValue % 10);
    }
    else if (representation <= 270)
    {
      int newValue = representation - 180;
      return -interpolateSine(newValue, timesTen);
    }
    else
    {
      int newValue = 3600 - (representation * 10 + timesTen);
      return -interpolateSine(newValue / 10, newValue % 10);
    }
  }

  /**
   * Linear interpolation between neighbouring degree entries. The step is truncated to whole units
   * before scaling by tenths; index 90 or a zero fraction returns the entry itself.
   */
  private static int interpolateSine(int index, int timesTen)
  {
    if ((timesTen > 0) && (timesTen < 10) && (index < 90))
    {
      int difference = (SINE_TABLE[index + 1] - SINE_TABLE[index]);
      return SINE_TABLE[index] + (difference / 10) * timesTen;
    }
    return SINE_TABLE[index];
  }

  public static int cosOfAngle(int angle)
  {
    // Adds PI/2 in fixed point (a quarter of 25736), so cosine is sine shifted by a quarter turn.
    return sinOfAngle(angle + 6434);
  }
}

/*
 * Checked exception that carries a numeric error category and a raw message alongside the normal
 * exception message.
 */
package com.nordelor.book.xml;

public class ExpressionException extends Exception
{
  /**
   * The codes are not contiguous, and some are negative.
   */
  public static final byte ERROR_TYPE_VAR = 1;
  public static final byte ERROR_TYPE_VARUNDOWN = 0;
  public static final byte ERROR_TYPE_LOGICAL = 2;
  public static final byte ERROR_TYPE_UNKNOWN = 3;
  public static final byte ERROR_TYPE_VAR_UNDEFINE = 5;
  public static final byte ERROR_TYPE_CLOSE_PAYMENT = -3;
  public static final byte ERROR_TYPE_ONFORWARD = -2;
  public static final byte ERROR_TYPE_EXIT_ROUTINE = -1;
  public static final byte ERROR_TYPE_KEYWORD = 4;
  public static final byte ERROR_TYPE_VAR_GLOBAL_LENGTH_ERROR = 18;
  public static final byte ERROR_TYPE_VAR_LOCAL_UNDEFINE = 17;
  public static final byte ERROR_TYPE_CARD_RENAME = 20;
  public static final byte ERROR_TYPE_CARD_UNFOUND = 19;
  public static final byte ERROR_TYPE_XML_PASER = 21;
  public static final byte ERROR_TYPE_EXPRESSION_EXCEPTION = 9;
  public byte errorType;
  public String msg;
  
  /**
   * This constructor leaves errorType at 0, the same value as ERROR_TYPE_VARUNDOWN, and leaves msg
   * null.
   */
  public ExpressionException(String message)
  {
    super(message);
  }
  
  public ExpressionException(byte errorType, String msg)
  {
    // The message is the code's decimal text followed directly by msg, so (9, "bad") gives "9bad".
    super(new StringBuilder(String.valueOf(errorType)).append(msg).toString());
    this.errorType = errorType;
    this.msg = msg;
  }
}

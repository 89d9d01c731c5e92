package com.ucweb.union.ads.common.status;

/** Status of a server answer: its "code" and "msg". */
public class ResultStatus {
  public static final ResultStatus SUCCESS = new ResultStatus(0, "success");

  public final int code;
  public final String message;

  public ResultStatus(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResultStatus && ((ResultStatus) o).code == code;
  }

  @Override
  public int hashCode() {
    return code;
  }

  @Override
  public String toString() {
    return code + ":" + message;
  }
}

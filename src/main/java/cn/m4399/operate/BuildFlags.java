package cn.m4399.operate;

/**
 * Build-time flags of the SDK.
 */
public final class BuildFlags {
  /** Always false. */
  public static final boolean enabled = Boolean.parseBoolean("false");
}

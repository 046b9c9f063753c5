/*
 * Holds a set of run requirements: network type, charging, device idle, battery and storage
 * levels, and content URI triggers with their two delays. An instance comes either from the no-arg
 * constructor with fixed defaults or from Builder.build. The builder route copies the builder's
 * values but keeps the defaults for settings the running Android version cannot honour. Fields are
 * public and have setters, so an instance stays mutable after creation. equals and hashCode cover
 * the same eight fields, which keeps them consistent with each other.
 */
package unnamed;

import android.os.Build;

public final class Constraints
{
 /**
  * Built once from a fresh Builder: no network required, all four flags false, both delays -1 and
  * an empty trigger set.
  */
 public static final Constraints DEFAULT;
 public ContentUriTriggers contentUriTriggers;
 public NetworkType requiredNetworkType;
 public boolean requiresBatteryNotLow;
 public boolean requiresCharging;
 public boolean requiresDeviceIdle;
 public boolean requiresStorageNotLow;
 public long triggerContentUpdateDelay;
 public long triggerMaxContentDelay;
 
 static {
  DEFAULT = new Builder().build();
 }
 
 public Constraints() {
  this.requiredNetworkType = NetworkType.NOT_REQUIRED;
  // -1 marks an unset delay. Both delays keep it unless a builder supplies other values on API 24
  // or later.
  this.triggerContentUpdateDelay = -1L;
  this.triggerMaxContentDelay = -1L;
  this.contentUriTriggers = new ContentUriTriggers();
 }
 
 public Constraints(final Builder builder) {
  // Defaults are set first so that fields skipped by the version checks below still hold valid
  // values.
  this.requiredNetworkType = NetworkType.NOT_REQUIRED;
  this.triggerContentUpdateDelay = -1L;
  this.triggerMaxContentDelay = -1L;
  this.contentUriTriggers = new ContentUriTriggers();
  this.requiresCharging = builder.requiresCharging;
  // Device idle is honoured only from API 23. On older versions the flag stays false whatever the
  // builder holds.
  boolean requiresDeviceIdle = false;
  if (Build.VERSION.SDK_INT >= 23) {
   requiresDeviceIdle = builder.requiresDeviceIdle;
  }
  this.requiresDeviceIdle = requiresDeviceIdle;
  this.requiredNetworkType = builder.requiredNetworkType;
  this.requiresBatteryNotLow = builder.requiresBatteryNotLow;
  this.requiresStorageNotLow = builder.requiresStorageNotLow;
  // Triggers and their delays are applied only from API 24. Below that, the defaults set above
  // remain: an empty trigger set and -1 for both delays. On API 24 and later the builder's trigger
  // object is shared, not copied.
  if (Build.VERSION.SDK_INT >= 24) {
   this.contentUriTriggers = builder.contentUriTriggers;
   this.triggerContentUpdateDelay = builder.triggerContentUpdateDelay;
   this.triggerMaxContentDelay = builder.triggerMaxContentDelay;
  }
 }
 
 public ContentUriTriggers getContentUriTriggers() {
  return this.contentUriTriggers;
 }
 
 public NetworkType getRequiredNetworkType() {
  return this.requiredNetworkType;
 }
 
 public long getTriggerContentUpdateDelay() {
  return this.triggerContentUpdateDelay;
 }
 
 public long getTriggerMaxContentDelay() {
  return this.triggerMaxContentDelay;
 }
 
 /**
  * False for the default empty trigger set. It becomes true once at least one trigger is present.
  */
 public boolean hasContentUriTriggers() {
  return this.contentUriTriggers.size() > 0;
 }
 
 @Override
 public boolean equals(final Object o) {
  final boolean b = true;
  if (this == o) {
   return b;
  }
  // Requires an exact class match rather than instanceof, so an instance of a subclass never
  // equals a Constraints.
  if (o == null || Constraints.class != o.getClass()) {
   return false;
  }
  final Constraints constraints = (Constraints)o;
  // Network type is compared with == and triggers with their own equals. Two otherwise equal
  // instances therefore match only if the trigger sets define value equality.
  return this.requiresCharging == constraints.requiresCharging && this.requiresDeviceIdle == constraints.requiresDeviceIdle && this.requiresBatteryNotLow == constraints.requiresBatteryNotLow && this.requiresStorageNotLow == constraints.requiresStorageNotLow && this.triggerContentUpdateDelay == constraints.triggerContentUpdateDelay && this.triggerMaxContentDelay == constraints.triggerMaxContentDelay && this.requiredNetworkType == constraints.requiredNetworkType && this.contentUriTriggers.equals(constraints.contentUriTriggers) && b;
 }
 
 @Override
 public int hashCode() {
  final int hashCode = this.requiredNetworkType.hashCode();
  final int requiresCharging = this.requiresCharging ? 1 : 0;
  final int requiresDeviceIdle = this.requiresDeviceIdle ? 1 : 0;
  final int requiresBatteryNotLow = this.requiresBatteryNotLow ? 1 : 0;
  final int requiresStorageNotLow = this.requiresStorageNotLow ? 1 : 0;
  final long triggerContentUpdateDelay = this.triggerContentUpdateDelay;
  final long triggerMaxContentDelay = this.triggerMaxContentDelay;
  // Uses the usual 31-multiplier chain, with booleans counted as 1 or 0. Each long delay folds its
  // high half into its low half with XOR; for example, -1 gives (int)(0xFFFFFFFFFFFFFFFF ^
  // 0x00000000FFFFFFFF) = 0.
  return ((((((hashCode * 31 + requiresCharging) * 31 + requiresDeviceIdle) * 31 + requiresBatteryNotLow) * 31 + requiresStorageNotLow) * 31 + (int)(triggerContentUpdateDelay ^ triggerContentUpdateDelay >>> 32)) * 31 + (int)(triggerMaxContentDelay ^ triggerMaxContentDelay >>> 32)) * 31 + this.contentUriTriggers.hashCode();
 }
 
 public boolean requiresBatteryNotLow() {
  return this.requiresBatteryNotLow;
 }
 
 public boolean requiresCharging() {
  return this.requiresCharging;
 }
 
 public boolean requiresDeviceIdle() {
  return this.requiresDeviceIdle;
 }
 
 public boolean requiresStorageNotLow() {
  return this.requiresStorageNotLow;
 }
 
 /**
  * Unlike the builder route, these setters store values with no API level check.
  */
 public void setContentUriTriggers(final ContentUriTriggers contentUriTriggers) {
  this.contentUriTriggers = contentUriTriggers;
 }
 
 public void setRequiredNetworkType(final NetworkType requiredNetworkType) {
  this.requiredNetworkType = requiredNetworkType;
 }
 
 public void setRequiresBatteryNotLow(final boolean requiresBatteryNotLow) {
  this.requiresBatteryNotLow = requiresBatteryNotLow;
 }
 
 public void setRequiresCharging(final boolean requiresCharging) {
  this.requiresCharging = requiresCharging;
 }
 
 public void setRequiresDeviceIdle(final boolean requiresDeviceIdle) {
  this.requiresDeviceIdle = requiresDeviceIdle;
 }
 
 public void setRequiresStorageNotLow(final boolean requiresStorageNotLow) {
  this.requiresStorageNotLow = requiresStorageNotLow;
 }
 
 public void setTriggerContentUpdateDelay(final long triggerContentUpdateDelay) {
  this.triggerContentUpdateDelay = triggerContentUpdateDelay;
 }
 
 public void setTriggerMaxContentDelay(final long triggerMaxContentDelay) {
  this.triggerMaxContentDelay = triggerMaxContentDelay;
 }
 
 /**
  * Collects settings before creating a Constraints. build can be called repeatedly, and each call
  * returns a new instance.
  */
 public static final class Builder
 {
  public ContentUriTriggers contentUriTriggers;
  public NetworkType requiredNetworkType;
  public boolean requiresBatteryNotLow;
  public boolean requiresCharging;
  public boolean requiresDeviceIdle;
  public boolean requiresStorageNotLow;
  public long triggerContentUpdateDelay;
  public long triggerMaxContentDelay;
  
  /**
   * Starts from the same defaults as the no-arg Constraints constructor.
   */
  public Builder() {
   this.requiresCharging = false;
   this.requiresDeviceIdle = false;
   this.requiredNetworkType = NetworkType.NOT_REQUIRED;
   this.requiresBatteryNotLow = false;
   this.requiresStorageNotLow = false;
   this.triggerContentUpdateDelay = -1L;
   this.triggerMaxContentDelay = -1L;
   this.contentUriTriggers = new ContentUriTriggers();
  }
  
  public Constraints build() {
   return new Constraints(this);
  }
 }
}

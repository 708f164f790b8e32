/*
 * Carries a snapshot of one backup transfer: a name and type, a TransferState, a speed kept as a
 * display string, and total and count values. The constructor fills every field except the
 * exception, which starts null and can be set later through setException. toString prints every
 * field, including the exception, for logging.
 */
package com.lenovo.homeedgeserver.model.deviceapi.bean.backup;

import com.lenovo.homeedgeserver.model.transfer.TransferException;
import com.lenovo.homeedgeserver.model.transfer.TransferState;

public class BackupTrans {

  private String backupName;
  //备份类型
  private int backupType;

  private TransferState state;
  //转移状态

  private String speed;
  //转移速度，1m/s ,50kb/s

  private int total;
  //总数

  private int count;
  /**
   * Package-private and not a constructor argument, so it stays null until setException or code in
   * the same package assigns it; toString then prints exception=null.
   */
  TransferException exception;

  /**
   * Takes every field except the exception, in declaration order; count and total are stored as
   * given, without range checks between them.
   */
  public BackupTrans(String backupName, int backupType, TransferState state, String speed,
      int total, int count) {
    this.backupName = backupName;
    this.backupType = backupType;
    this.state = state;
    this.speed = speed;
    this.total = total;
    this.count = count;
  }

  public String getBackupName() {
    return backupName;
  }

  public int getBackupType() {
    return backupType;
  }

  public int getCount() {
    return count;
  }

  public TransferException getException() {
    return exception;
  }

  public String getSpeed() {
    return speed;
  }

  public TransferState getState() {
    return state;
  }

  public int getTotal() {
    return total;
  }

  public void setBackupName(String backupName) {
    this.backupName = backupName;
  }

  public void setBackupType(int backupType) {
    this.backupType = backupType;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setException(TransferException exception) {
    this.exception = exception;
  }

  public void setSpeed(String speed) {
    this.speed = speed;
  }

  public void setState(TransferState state) {
    this.state = state;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  @Override
  public String toString() {
    return "BackupTrans{"
        + "backupName='" + backupName + '\''
        + ", backupType=" + backupType
        + ", state=" + state
        + ", speed='" + speed + '\''
        + ", total=" + total
        + ", count=" + count
        + ", exception=" + exception
        + '}';
  }
}

/*
 * Maps a row of the ORMLite table device_info: network addressing (WAN and LAN IP, port, domain,
 * isLan), identity (sn, name, sid), version data, product and model. The mac column is unique, so
 * there is at most one row per stored MAC string. deviceStatus has no DatabaseField annotation, so
 * it lives only in memory and is never saved. Two getters supply defaults: getLanIp returns a
 * loopback address without touching the field, while getModel writes its default into the field.
 */
package com.lenovo.homeedgeserver.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

/*
   db 设备信息实体类
 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo {
	
	 /**
	  * Column names referenced by the annotations below; renaming one changes the mapped column.
	  */
	 public static final String COLUMNNAME_WANIP = "wanIp";
	 public static final String COLUMNNAME_LANPORT = "lanPort";
	 public static final String COLUMNNAME_MAC = "mac";
	 public static final String COLUMNNAME_ISLAN = "isLan";
	 public static final String COLUMNNAME_MODEL = "model";
	 public static final String COLUMNNAME_PRODUCT = "product";
	 public static final String COLUMNNAME_SID = "sid";
	 public static final String COLUMNNAME_VERNO = "verNo";
	 public static final String COLUMNNAME_VERSION = "version";
	 public static final String COLUMNNAME_LANIP = "lanIp";
	 public static final String COLUMNNAME_TIME = "time";
	 public static final String COLUMNNAME_DOMAIN = "domain";
	 public static final String COLUMNNAME_NAME = "name";
	 public static final String COLUMNNAME_SN = "sn";
	 public static final String COLUMNNAME_ID = "id";
	

	 /**
	  * Required by ORMLite to build objects from rows.
	  */
	 public DeviceInfo() {

	 }

	 /**
	  * Builds an object carrying only the id; everything else is null, and isLan is false.
	  */
	 public DeviceInfo(Long id) {
		this.id = id;

	 }
	
	 /**
	  * Only this constructor uppercases the MAC, so "aa:bb:cc" becomes "AA:BB:CC". The
	  * seven-argument constructor and setMac store the string exactly as passed. null passes
	  * through unchanged.
	  */
	 public DeviceInfo(String mac) {
		this.mac = mac!=null ? mac.toUpperCase() : mac;

	 }

	 /**
	  * mac is stored without case change. lanIp, version, verno, sid, product and model stay null,
	  * and isLan stays false.
	  */
	 public DeviceInfo(String mac, String sn, String name, String wanIp, String lanPort, String Domain, Long time) {
		 this.mac = mac;
		 this.sn = sn;
		 this.name = name;
		 this.wanIp = wanIp;
		 this.lanPort = lanPort;
		 this.domain = Domain;
		 this.time = time;
	 }
	
	 @DatabaseField(columnName = COLUMNNAME_ID, useGetSet = true, generatedId = true)
	 private Long id;

	 /**
	  * unique = true makes a second insert with an identical mac string fail in the database.
	  */
	 @DatabaseField(columnName = COLUMNNAME_MAC, unique = true)
	 private String mac;

	 @DatabaseField(columnName = COLUMNNAME_SN)
   private String sn;

   @DatabaseField(columnName = COLUMNNAME_NAME)
   private String name;

   @DatabaseField(columnName = COLUMNNAME_WANIP)
   private String wanIp;

   @DatabaseField(columnName = COLUMNNAME_LANPORT)
   private String lanPort;

   @DatabaseField(columnName = COLUMNNAME_DOMAIN)
   private String domain;
	
	 @DatabaseField(columnName = COLUMNNAME_TIME)
	 private Long time;

   @DatabaseField(columnName = COLUMNNAME_LANIP)
   private String lanIp;

   /**
    * A primitive, so it is false unless set or loaded as true.
    */
   @DatabaseField(columnName = COLUMNNAME_ISLAN)
   private boolean isLan = false;

   @DatabaseField(columnName = COLUMNNAME_VERSION)
   private String version;

   @DatabaseField(columnName = COLUMNNAME_VERNO)
   private String verno ;

   @DatabaseField(columnName = COLUMNNAME_SID)
   private String sid ;

   @DatabaseField(columnName = COLUMNNAME_PRODUCT)
   private String product;

   @DatabaseField(columnName = COLUMNNAME_MODEL)
   private String model;

   /**
    * Not annotated, so it is null in every object loaded from the database until setDeviceStatus
    * is called.
    */
   private String deviceStatus = null;


   public String getDeviceStatus() {
      return deviceStatus;
   }

   public void setDeviceStatus(String deviceStatus) {
      this.deviceStatus = deviceStatus;
   }
	
	 public String getDomain() {
		 return domain;
	 }
	
	 public Long getId() {
		 return id;
	 }

   public String getLanIp() {
      if(EmptyUtils.isEmpty(lanIp)){
         return "127.0.0.1";
      }else{
         return lanIp;
      }
   }

   public String getLanPort() {
      return lanPort;
   }

   public String getMac() {
      return mac;
   }

   /**
    * Unlike getLanIp, this writes "LPC-STD" into the field, so a save after this call persists the
    * default. toString shows null until the getter has run once.
    */
   public String getModel() {

      if(EmptyUtils.isEmpty(model)){ // model 为空默认给 LPC-STD
         model = "LPC-STD";
      }
      return model;
   }

   public String getName() {
      return name;
   }

   public String getProduct() {
      return product;
   }

   public String getSid() {
      return sid;
   }

	 public String getSn() {
		 return sn;
	 }

	 public Long getTime() {
		 return time;
	 }

   /**
    * The field verno maps to the column verNo.
    */
   public String getVerNo() {
     return verno;
   }

   public String getVersion() {
     return version;
   }

   public String getWanIp() {
      return wanIp;
   }

   /**
    * isLan and setLan form the accessor pair for the isLan field.
    */
   public boolean isLan() {
      return isLan;
   }

   public void setDomain(String domain) {
     this.domain = domain;
   }

   public void setId(Long id) {
		 this.id = id;
	 }

   public void setLan(boolean lan) {
      isLan = lan;
   }

   public void setLanIp(String lanIp) {
      this.lanIp = lanIp;
   }

   public void setLanPort(String lanPort) {
      this.lanPort = lanPort;
   }

   public void setMac(String mac) {
      this.mac = mac;
   }

   public void setModel(String model) {
      this.model = model;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setProduct(String product) {
      this.product = product;
   }

   public void setSid(String sid) {
      this.sid = sid;
   }

   public void setSn(String sn) {
     this.sn = sn;
   }

   public void setTime(Long time) {
     this.time = time;
   }

   public void setVerNo(String verno) {
     this.verno = verno;
   }

   public void setVersion(String version) {
     this.version = version;
   }

   public void setWanIp(String wanIp) {
     this.wanIp = wanIp;
   }

   /**
    * Reads fields directly, so lanIp and model show raw stored values, not the getter defaults.
    */
   @Override
   public String toString() {
     return "DeviceInfo{" +
         "id=" + id +
         ", mac='" + mac + '\'' +
         ", sn='" + sn + '\'' +
         ", name='" + name + '\'' +
         ", wanIp='" + wanIp + '\'' +
         ", lanPort='" + lanPort + '\'' +
         ", domain='" + domain + '\'' +
         ", time=" + time +
         ", lanIp='" + lanIp + '\'' +
         ", isLan=" + isLan +
         ", version='" + version + '\'' +
         ", verno='" + verno + '\'' +
         ", sid='" + sid + '\'' +
         ", product='" + product + '\'' +
         ", model='" + model + '\'' +
         ", deviceStatus='" + deviceStatus + '\'' +
         '}';
   }
	
	
}

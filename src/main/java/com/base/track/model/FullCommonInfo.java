package com.base.track.model;

/**
 * Holds a flat set of device, system and app attributes as public String fields for one report.
 * There is no constructor and no validation, so each field starts null and keeps whatever text a
 * caller stores. Each field can be read or written directly or through get/set methods that do
 * nothing else. Numbers and flags are also held as text, so their format is decided by whoever
 * fills the object.
 */
public class FullCommonInfo {

    /**
     * aaid's accessors sit near the end of the class beside vaid. Member order has no effect in
     * Java, so fields and accessors can be moved freely.
     */
    public String aaid;
    /**
     * aid and a_id are separate fields with separate accessors; writing one leaves the other
     * untouched.
     */
    public String aid;

    /**
     * Accessor names copy the field names exactly, underscores included (getBat_type,
     * getFinger_print), so a renamed field needs its accessor pair renamed to keep the pattern.
     */
    public String getProduct() {
        return product;
    }

    /**
     * Setters return void, unlike Request's chained setters, so assignments cannot be chained.
     */
    public void setProduct(String product) {
        this.product = product;
    }

    public String product;
    public String mcc;
    public String mnc;
    /**
     * Battery figures such as bat_volt and bat_max are Strings, not numbers; no units are attached
     * and no parsing happens here.
     */
    public String bat_type;
    public String bat_volt;
    public String bat_max;
    public String finger_print;
    public String hardware;
    public String radio_ver;

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getBat_type() {
        return bat_type;
    }

    public void setBat_type(String bat_type) {
        this.bat_type = bat_type;
    }

    public String getBat_volt() {
        return bat_volt;
    }

    public void setBat_volt(String bat_volt) {
        this.bat_volt = bat_volt;
    }

    public String getBat_max() {
        return bat_max;
    }

    public void setBat_max(String bat_max) {
        this.bat_max = bat_max;
    }

    public String getFinger_print() {
        return finger_print;
    }

    public void setFinger_print(String finger_print) {
        this.finger_print = finger_print;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getRadio_ver() {
        return radio_ver;
    }

    public void setRadio_ver(String radio_ver) {
        this.radio_ver = radio_ver;
    }

    /**
     * Stores the value as given; null is accepted and simply clears the field.
     */
    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * Nothing in this class checks that a stored value matches the trailing comment on its field.
     */
    public String imei;//imei

    public String icc_id;//sim卡序列号
    public String bt_mac;//蓝牙mac

    public String mac;//MAC地址

    public String brand;//设备品牌

    public String host;
    public String device;//设备型号
    public String os;//手机操作系统
    public String incremental;//手机系统-版本系统号
    public String code_name;//手机系统-当前开发版本
    public String serial;//设备序列号
    public String model;//设备型号
    public String osapi;//操作系统编号
    public String build_time;//编译时间
    public String sensor;//陀螺仪 传感器
    /**
     * cam_cnt holds a count as text, so any string is accepted, numeric or not.
     */
    public String cam_cnt;//摄像头个数
    public String cam_light;//摄像头闪光灯
    public String cam_px;//摄像头宽厚
    public String cam_pa;//摄像头物理尺寸
    public String sd_memory;//SD内存
    public String dp;

    public String abis;//设备支持的ABI
    public String cpu_freq;//CPU主频
    public String operator;//运营商名称
    public String sim_state;//Sim卡状态
    public String ssid;//wifiSSID
    public String bssid;//WifiBSSID
    public String wifi_list;//周围wifi列表
    public String orientation;//方向压力感受器
    public String boot_time;//开机时间
    /**
     * times_tamp keeps its split spelling in the field and in getTimes_tamp and setTimes_tamp.
     */
    public String times_tamp;//时间戳
    public String appName;
    public String app_ver;
    public String pkg_name;//软件包名
    public String user_agent;//终端UA
    public String input;//输入法
    public String sign;//请求接口签名
    public String iso;
    public String local_ip;
    public String loc;
    public String fts;  //应用最后修改时间
    /**
     * is_axposed, virtual and virtualproc are declared apart from the flag group below but are
     * handled the same way, as plain text with no boolean parsing.
     */
    public String is_axposed;
    public String virtual;
    public String virtualproc;
    public String apps;
    public String guid;
    public String uid;
    public String udid;
    /**
     * One declaration creates all these String fields. Each trailing comment applies only to the
     * name just before it, from brightness to bat_state. Names keep their spelling as written,
     * such as frist, and their accessors match it.
     */
    public String app_ver_code, app_install, oaid, sdkver, chid, net, band, cpuVendor, cell, maps, files, kernel_ver, lang, imsi, frist, a_id, buvid, board, manu, display, sys_ver, cam_zoom,
            brightness,//平均亮度
            avail_rom,//可用内部存储空间
            avail_ram,//可用内存
            total_rom,//总内部存储空间
            total_ram,//总内存
            cpu_model,//CPU内核
            cpu_count,//CPU核数
            bat_temp,//电池温度
            bat_level,//当前电量
            bat_state,//当前电池状态
            is_root, is_debug, is_emu, emu;
    /**
     * Declared on its own line after the group, with its accessors near the end of the class.
     */
    public String time_zone;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIcc_id() {
        return icc_id;
    }

    public void setIcc_id(String icc_id) {
        this.icc_id = icc_id;
    }

    public String getBt_mac() {
        return bt_mac;
    }

    public void setBt_mac(String bt_mac) {
        this.bt_mac = bt_mac;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getIncremental() {
        return incremental;
    }

    public void setIncremental(String incremental) {
        this.incremental = incremental;
    }

    public String getCode_name() {
        return code_name;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsapi() {
        return osapi;
    }

    public void setOsapi(String osapi) {
        this.osapi = osapi;
    }

    public String getBuild_time() {
        return build_time;
    }

    public void setBuild_time(String build_time) {
        this.build_time = build_time;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public String getCam_cnt() {
        return cam_cnt;
    }

    public void setCam_cnt(String cam_cnt) {
        this.cam_cnt = cam_cnt;
    }

    public String getCam_light() {
        return cam_light;
    }

    public void setCam_light(String cam_light) {
        this.cam_light = cam_light;
    }

    public String getCam_px() {
        return cam_px;
    }

    public void setCam_px(String cam_px) {
        this.cam_px = cam_px;
    }

    public String getCam_pa() {
        return cam_pa;
    }

    public void setCam_pa(String cam_pa) {
        this.cam_pa = cam_pa;
    }

    public String getSd_memory() {
        return sd_memory;
    }

    public void setSd_memory(String sd_memory) {
        this.sd_memory = sd_memory;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getAbis() {
        return abis;
    }

    public void setAbis(String abis) {
        this.abis = abis;
    }

    public String getCpu_freq() {
        return cpu_freq;
    }

    public void setCpu_freq(String cpu_freq) {
        this.cpu_freq = cpu_freq;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSim_state() {
        return sim_state;
    }

    public void setSim_state(String sim_state) {
        this.sim_state = sim_state;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getWifi_list() {
        return wifi_list;
    }

    public void setWifi_list(String wifi_list) {
        this.wifi_list = wifi_list;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getBoot_time() {
        return boot_time;
    }

    public void setBoot_time(String boot_time) {
        this.boot_time = boot_time;
    }

    public String getTimes_tamp() {
        return times_tamp;
    }

    public void setTimes_tamp(String times_tamp) {
        this.times_tamp = times_tamp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getLocal_ip() {
        return local_ip;
    }

    public void setLocal_ip(String local_ip) {
        this.local_ip = local_ip;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    /**
     * These flag fields are Strings, so "true", "1" and null are all possible values; a reader
     * must use the same encoding as the writer.
     */
    public String getIs_debug() {
        return is_debug;
    }

    public void setIs_debug(String is_debug) {
        this.is_debug = is_debug;
    }

    public String getIs_root() {
        return is_root;
    }

    public void setIs_root(String is_root) {
        this.is_root = is_root;
    }

    public String getIs_emu() {
        return is_emu;
    }

    public void setIs_emu(String is_emu) {
        this.is_emu = is_emu;
    }

    public String getIs_axposed() {
        return is_axposed;
    }

    public void setIs_axposed(String is_axposed) {
        this.is_axposed = is_axposed;
    }

    public String getEmu() {
        return emu;
    }

    public void setEmu(String emu) {
        this.emu = emu;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getFrist() {
        return frist;
    }

    public void setFrist(String frist) {
        this.frist = frist;
    }

    /**
     * getA_id returns a_id, not aid; the getter for aid follows a few lines below.
     */
    public String getA_id() {
        return a_id;
    }

    public void setA_id(String a_id) {
        this.a_id = a_id;
    }

    public String getAid() {
        return aid;
    }

    public String getBuvid() {
        return buvid;
    }

    public void setBuvid(String buvid) {
        this.buvid = buvid;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getManu() {
        return manu;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getSys_ver() {
        return sys_ver;
    }

    public void setSys_ver(String sys_ver) {
        this.sys_ver = sys_ver;
    }

    public String getCam_zoom() {
        return cam_zoom;
    }

    public void setCam_zoom(String cam_zoom) {
        this.cam_zoom = cam_zoom;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getAvail_rom() {
        return avail_rom;
    }

    public void setAvail_rom(String avail_rom) {
        this.avail_rom = avail_rom;
    }

    public String getAvail_ram() {
        return avail_ram;
    }

    public void setAvail_ram(String avail_ram) {
        this.avail_ram = avail_ram;
    }

    public String getTotal_rom() {
        return total_rom;
    }

    public void setTotal_rom(String total_rom) {
        this.total_rom = total_rom;
    }

    public String getTotal_ram() {
        return total_ram;
    }

    public void setTotal_ram(String total_ram) {
        this.total_ram = total_ram;
    }

    public String getCpu_model() {
        return cpu_model;
    }

    public void setCpu_model(String cpu_model) {
        this.cpu_model = cpu_model;
    }

    public String getCpu_count() {
        return cpu_count;
    }

    public void setCpu_count(String cpu_count) {
        this.cpu_count = cpu_count;
    }

    public String getBat_temp() {
        return bat_temp;
    }

    public void setBat_temp(String bat_temp) {
        this.bat_temp = bat_temp;
    }

    public String getBat_level() {
        return bat_level;
    }

    public void setBat_level(String bat_level) {
        this.bat_level = bat_level;
    }

    public String getBat_state() {
        return bat_state;
    }

    public void setBat_state(String bat_state) {
        this.bat_state = bat_state;
    }

    /**
     * Accessors for the group declared on one line above continue here; app_ver_code and
     * app_install are text whatever they hold.
     */
    public String getApp_ver_code() {
        return app_ver_code;
    }

    public void setApp_ver_code(String app_ver_code) {
        this.app_ver_code = app_ver_code;
    }

    public String getApp_install() {
        return app_install;
    }

    public void setApp_install(String app_install) {
        this.app_install = app_install;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getFts() {
        return fts;
    }

    public void setFts(String fts) {
        this.fts = fts;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getCpuVendor() {
        return cpuVendor;
    }

    public void setCpuVendor(String cpuVendor) {
        this.cpuVendor = cpuVendor;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getMaps() {
        return maps;
    }

    public void setMaps(String maps) {
        this.maps = maps;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getVirtual() {
        return virtual;
    }

    public void setVirtual(String virtual) {
        this.virtual = virtual;
    }

    public String getVirtualproc() {
        return virtualproc;
    }

    public void setVirtualproc(String virtualproc) {
        this.virtualproc = virtualproc;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Reads a field declared further down; Java resolves fields by name regardless of their
     * position.
     */
    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String vaid;

    /**
     * screen_inch has its getter here and its setter at the end of the class.
     */
    public String getScreen_inch() {
        return screen_inch;
    }

    public String screen_inch;

    public String getKernel_ver() {
        return kernel_ver;
    }

    public void setKernel_ver(String kernel_ver) {
        this.kernel_ver = kernel_ver;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * There is no toString, equals or hashCode, so two objects with identical field values are
     * still unequal under equals.
     */
    public void setScreen_inch(String screen_inch) {
        this.screen_inch = screen_inch;
    }


}

package cn.callalin.android.selectcity;
public class CityNameCodeMapping { public static void init() {} }

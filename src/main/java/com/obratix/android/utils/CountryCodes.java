/*
 * Holds a fixed, shared list of regions, each with an id, a Chinese display name and an
 * international dialling code, built once in a static block when the class loads. Callers read
 * countryList by position and can keep a selected position in currentIndex.
 */
package com.obratix.android.utils;

import com.obratix.android.model.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodes {

    /**
     * Shared mutable position into countryList; it starts at 0, which is the first entry added
     * below (id 1, code 86).
     */
    public static int currentIndex = 0;

    public static List<CountryCode> countryList = new ArrayList<CountryCode>();

    static {
        // The first argument is an id that does not match the list position. Two entries share
        // code 1, so a lookup by code alone can match more than one region.
        CountryCode country1 = new CountryCode(1, "中国大陆", 86);
        CountryCode country5 = new CountryCode(5, "香港特别行政区", 852);
        CountryCode country2 = new CountryCode(2, "澳门特别行政区", 853);
        CountryCode country3 = new CountryCode(3, "台湾地区", 886);
        CountryCode country4 = new CountryCode(4, "美国", 1);
        CountryCode country6 = new CountryCode(6, "比利时", 32);
        CountryCode country7 = new CountryCode(7, "澳大利亚", 61);
        CountryCode country8 = new CountryCode(8, "法国", 33);
        CountryCode country9 = new CountryCode(9, "加拿大", 1);
        CountryCode country10 = new CountryCode(10, "日本", 81);
        CountryCode country11 = new CountryCode(11, "新加坡", 65);
        CountryCode country12 = new CountryCode(12, "韩国", 82);
        CountryCode country13 = new CountryCode(13, "马来西亚", 60);
        CountryCode country14 = new CountryCode(14, "英国", 44);
        CountryCode country15 = new CountryCode(15, "意大利", 39);
        CountryCode country16 = new CountryCode(16, "德国", 49);
        CountryCode country18 = new CountryCode(18, "俄罗斯", 7);
        CountryCode country19 = new CountryCode(19, "新西兰", 64);
        // The order of these add calls sets each list position. For example, index 1 holds id 5
        // (code 852) and index 2 holds id 2 (code 853); no entry has id 17.
        countryList.add(country1);
        countryList.add(country5);
        countryList.add(country2);
        countryList.add(country3);
        countryList.add(country4);
        countryList.add(country6);
        countryList.add(country7);
        countryList.add(country8);
        countryList.add(country9);
        countryList.add(country10);
        countryList.add(country11);
        countryList.add(country12);
        countryList.add(country13);
        countryList.add(country14);
        countryList.add(country15);
        countryList.add(country16);
        countryList.add(country18);
        countryList.add(country19);
    }
}

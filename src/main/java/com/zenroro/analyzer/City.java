/*
 * Holds a city's numeric id and name, and supplies two fixed lookups. getCityList gives the city
 * names in a fixed order, starting with the all-cities entry, and getCityIdList maps names to
 * numeric city ids, with that entry mapped to 0. The two methods do not share data, so a new city
 * has to be added to both for a name from the list to find its id.
 */
package com.zenroro.analyzer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class City {
    public int id;
    public String name;


    public City(int id,String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by a new array on each call, so callers can
     * replace elements but cannot add or remove them. The order shown here is the order callers
     * receive.
     */
    public static List<String> getCityList(){
        return Arrays.asList(
                "Все города",
                "Москва",
                "Санкт-Петербург",
                "Волгоград",
                "Владивосток",
                "Воронеж",
                "Екатеринбург",
                "Казань",
                "Калининград",
                "Краснодар",
                "Красноярск",
                "Нижний Новгород",
                "Новосибирск",
                "Омск",
                "Пермь",
                "Ростов-на-Дону",
                "Самара",
                "Уфа",
                "Хабаровск",
                "Челябинск",
                "Саратов",
                "Тольятти",
                "Тюмень",
                "Ижевск",
                "Барнаул",
                "Тула",
                "Иркутск",
                "Ярославль",
                "Махачкала",
                "Оренбург",
                "Томск"
        );
    }
    public static Map<String, Integer> getCityIdList(){

        // A new HashMap is built on every call, so changes a caller makes do not reach later
        // calls. Its iteration order does not follow getCityList, so any display order has to come
        // from the list.
        Map<String, Integer> map = new HashMap<String, Integer>();
        // The all-cities entry uses id 0, while every other entry here has a positive id.
        map.put("Все города",0);
        map.put("Москва",1);
        map.put("Санкт-Петербург",2);
        map.put("Волгоград",10);
        map.put("Владивосток",37);
        map.put("Воронеж",42);
        map.put("Екатеринбург",49);
        map.put("Казань",60);
        map.put("Калининград",61);
        map.put("Краснодар",72);
        map.put("Красноярск",73);
        map.put("Нижний Новгород",95);
        map.put("Новосибирск",99);
        map.put("Омск",104);
        map.put("Пермь",110);
        map.put("Ростов-на-Дону",119);
        map.put("\u0421\u0430\u043c\u0430\u0440\u0430",123);
        map.put("Уфа",151);
        map.put("Хабаровск",153);
        map.put("Челябинск",158);
        map.put("Саратов",125);
        map.put("Тольятти",143);
        map.put("Тюмень",147);
        map.put("Ижевск",56);
        map.put("Барнаул",25);
        map.put("Тула",149);
        map.put("Иркутск",57);
        map.put("Ярославль",169);
        map.put("Махачкала",85);
        map.put("Оренбург",106);
        map.put("Томск",144);

        return map;
    }
}

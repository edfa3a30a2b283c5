/*
 * Builds a lookup from Russian country and territory names to integer codes, and defines a small
 * holder type that pairs one code with one name. getCountryList fills a new HashMap on every call
 * and returns it, so callers share no state through it and may change their map freely. Each call
 * repeats all the insertions. Lookups are exact String matches through Map.get, so any difference
 * in spelling, case, dash or spacing from the keys here yields null. Country keeps one code and
 * one name in public fields and does not consult the map.
 */
package com.zenroro.analyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain data carrier whose fields are public and mutable, so any holder can reassign them after
 * construction.
 */
public class Country {
    /**
     * Integer code; nothing here limits its range or ties it to a key in getCountryList.
     */
    public int id;
    /**
     * Display name; it may be null, since the constructor copies its argument as given.
     */
    public String name;

    /**
     * Stores i as id and n as name with no checks; for example, new Country(1, "Россия") carries
     * the same pair that the map holds for that name.
     */
    public Country(int i, String n) {
        this.id = i;
        this.name = n;
    }

    /**
     * Returns a mutable map keyed by name. Because the map is rebuilt on each call, code that
     * calls this once per lookup redoes every insertion each time, so callers doing many lookups
     * can keep one returned map. Map.get on a name that is not listed returns null, and unboxing
     * that result into an int throws NullPointerException.
     */
    public static Map<String, Integer> getCountryList() {
        // HashMap keeps no iteration order, so although the puts below follow Russian alphabetical
        // order, iterating the result visits entries in hash order rather than as written.
        Map<String, Integer> allCountries = new HashMap<>();
        // Codes do not follow key order: this first key gets 19, while later keys such as
        // Азербайджан and Армения get single-digit codes.
        allCountries.put("Австралия", 19);
        allCountries.put("Австрия", 20);
        allCountries.put("Азербайджан", 5);
        allCountries.put("Албания", 21);
        allCountries.put("Алжир", 22);
        allCountries.put("Американское Самоа", 23);
        allCountries.put("Ангилья", 24);
        allCountries.put("Ангола", 25);
        allCountries.put("Андорра", 26);
        allCountries.put("Антигуа и Барбуда", 27);
        allCountries.put("Аргентина", 28);
        allCountries.put("Армения", 6);
        allCountries.put("Аруба", 29);
        allCountries.put("Афганистан", 30);
        allCountries.put("Багамы", 31);
        allCountries.put("Бангладеш", 32);
        allCountries.put("Барбадос", 33);
        allCountries.put("Бахрейн", 34);
        allCountries.put("Беларусь", 3);
        allCountries.put("Белиз", 35);
        allCountries.put("Бельгия", 36);
        allCountries.put("Бенин", 37);
        allCountries.put("Бермуды", 38);
        allCountries.put("Болгария", 39);
        allCountries.put("Боливия", 40);
        // This key has a comma and spaces inside one name, so a caller that splits its input on
        // commas can never match it.
        allCountries.put("Бонайре, Синт-Эстатиус и Саба", 235);
        allCountries.put("Босния и Герцеговина", 41);
        allCountries.put("Ботсвана", 42);
        allCountries.put("Бразилия", 43);
        allCountries.put("Бруней", 44);
        allCountries.put("Буркина-Фасо", 45);
        allCountries.put("Бурунди", 46);
        allCountries.put("Бутан", 47);
        allCountries.put("Вануату", 48);
        allCountries.put("Ватикан", 233);
        allCountries.put("Великобритания", 49);
        allCountries.put("Венгрия", 50);
        allCountries.put("Венесуэла", 51);
        // These two keys differ only after the comma, and the text after it is part of the key, so
        // it must be given in full for a match.
        allCountries.put("Виргинские острова, Великобритания", 52);
        allCountries.put("Виргинские острова, США", 53);
        allCountries.put("Восточный Тимор", 54);
        allCountries.put("Вьетнам", 55);
        allCountries.put("Габон", 56);
        allCountries.put("Гаити", 57);
        allCountries.put("Гайана", 58);
        allCountries.put("Гамбия", 59);
        allCountries.put("Гана", 60);
        allCountries.put("Гваделупа", 61);
        allCountries.put("Гватемала", 62);
        allCountries.put("Гвинея", 63);
        allCountries.put("Гвинея-Бисау", 64);
        allCountries.put("Германия", 65);
        allCountries.put("Гернси", 236);
        allCountries.put("Гибралтар", 66);
        allCountries.put("Гондурас", 67);
        // Codes jump from 67 to 69 here; the map accepts any integer, so gaps in the numbering
        // have no effect on lookups.
        allCountries.put("Гренада", 69);
        allCountries.put("Гренландия", 70);
        allCountries.put("Греция", 71);
        allCountries.put("Грузия", 7);
        allCountries.put("Гуам", 72);
        allCountries.put("Дания", 73);
        allCountries.put("Джерси", 237);
        allCountries.put("Джибути", 231);
        allCountries.put("Доминика", 74);
        allCountries.put("Доминиканская Республика", 75);
        allCountries.put("Египет", 76);
        allCountries.put("Замбия", 77);
        allCountries.put("Западная Сахара", 78);
        allCountries.put("Зимбабве", 79);
        allCountries.put("Израиль", 8);
        allCountries.put("Индия", 80);
        allCountries.put("Индонезия", 81);
        allCountries.put("Иордания", 82);
        allCountries.put("Ирак", 83);
        allCountries.put("Иран", 84);
        allCountries.put("Ирландия", 85);
        allCountries.put("Исландия", 86);
        allCountries.put("Испания", 87);
        allCountries.put("Италия", 88);
        allCountries.put("Йемен", 89);
        allCountries.put("Кабо-Верде", 90);
        allCountries.put("Казахстан", 4);
        allCountries.put("Камбоджа", 91);
        allCountries.put("Камерун", 92);
        allCountries.put("Канада", 10);
        allCountries.put("Катар", 93);
        allCountries.put("Кения", 94);
        allCountries.put("Кипр", 95);
        allCountries.put("Кирибати", 96);
        allCountries.put("Китай", 97);
        allCountries.put("Колумбия", 98);
        allCountries.put("Коморы", 99);
        // "Конго" and the longer key that follows are separate entries; a lookup with the short
        // form returns 100 and never the longer name's code.
        allCountries.put("Конго", 100);
        allCountries.put("Конго, демократическая республика", 101);
        allCountries.put("Коста-Рика", 102);
        // The key contains an ASCII apostrophe, so a lookup string written with a typographic
        // apostrophe returns null.
        allCountries.put("Кот-д'Ивуар", 103);
        allCountries.put("Куба", 104);
        allCountries.put("Кувейт", 105);
        allCountries.put("Кыргызстан", 11);
        allCountries.put("Кюрасао", 138);
        allCountries.put("Лаос", 106);
        allCountries.put("Латвия", 12);
        allCountries.put("Лесото", 107);
        allCountries.put("Либерия", 108);
        allCountries.put("Ливан", 109);
        allCountries.put("Ливия", 110);
        allCountries.put("Литва", 13);
        allCountries.put("Лихтенштейн", 111);
        allCountries.put("Люксембург", 112);
        allCountries.put("Маврикий", 113);
        allCountries.put("Мавритания", 114);
        allCountries.put("Мадагаскар", 115);
        allCountries.put("Малави", 118);
        allCountries.put("Малайзия", 119);
        allCountries.put("Мали", 120);
        allCountries.put("Мальдивы", 121);
        allCountries.put("Мальта", 122);
        allCountries.put("Марокко", 123);
        allCountries.put("Мартиника", 124);
        allCountries.put("Маршалловы Острова", 125);
        allCountries.put("Мексика", 126);
        allCountries.put("Микронезия, федеративные штаты", 127);
        allCountries.put("Мозамбик", 128);
        allCountries.put("Молдова", 15);
        allCountries.put("Монако", 129);
        allCountries.put("Монголия", 130);
        allCountries.put("Монтсеррат", 131);
        allCountries.put("Мьянма", 132);
        allCountries.put("Намибия", 133);
        allCountries.put("Науру", 134);
        allCountries.put("Непал", 135);
        allCountries.put("Нигер", 136);
        allCountries.put("Нигерия", 137);
        allCountries.put("Нидерланды", 139);
        allCountries.put("Никарагуа", 140);
        allCountries.put("Ниуэ", 141);
        allCountries.put("Новая Зеландия", 142);
        allCountries.put("Новая Каледония", 143);
        allCountries.put("Норвегия", 144);
        allCountries.put("Объединенные Арабские Эмираты", 145);
        allCountries.put("Оман", 146);
        allCountries.put("Остров Мэн", 147);
        allCountries.put("Остров Норфолк", 148);
        allCountries.put("Острова Кайман", 149);
        allCountries.put("Острова Кука", 150);
        allCountries.put("Острова Теркс и Кайкос", 151);
        allCountries.put("Пакистан", 152);
        allCountries.put("Палау", 153);
        allCountries.put("Палестинская автономия", 154);
        allCountries.put("Панама", 155);
        // The separator here is an em dash with spaces, while other hyphenated names use a plain
        // hyphen, so looking up "Папуа-Новая Гвинея" returns null.
        allCountries.put("Папуа — Новая Гвинея", 156);
        allCountries.put("Парагвай", 157);
        allCountries.put("Перу", 158);
        allCountries.put("Питкерн", 159);
        allCountries.put("Польша", 160);
        allCountries.put("Португалия", 161);
        allCountries.put("Пуэрто-Рико", 162);
        allCountries.put("Реюньон", 163);
        // Small codes such as 1 come from the value given here, not from the entry's place in the
        // list.
        allCountries.put("Россия", 1);
        allCountries.put("Руанда", 164);
        allCountries.put("Румыния", 165);
        // The key is in upper-case letters and lookup is case-sensitive, so "сша" returns null.
        allCountries.put("США", 9);
        allCountries.put("Сальвадор", 166);
        allCountries.put("Самоа", 167);
        allCountries.put("Сан-Марино", 168);
        allCountries.put("Сан-Томе и Принсипи", 169);
        allCountries.put("Саудовская Аравия", 170);
        allCountries.put("Святая Елена", 172);
        allCountries.put("Северная Корея", 173);
        // Code 117 sits here, far from its numeric neighbours; each value is set per key and can
        // appear anywhere in the list.
        allCountries.put("Северная Македония", 117);
        allCountries.put("Северные Марианские острова", 174);
        allCountries.put("Сейшелы", 175);
        allCountries.put("Сенегал", 176);
        allCountries.put("Сент-Винсент и Гренадины", 177);
        allCountries.put("Сент-Китс и Невис", 178);
        allCountries.put("Сент-Люсия", 179);
        allCountries.put("Сент-Пьер и Микелон", 180);
        allCountries.put("Сербия", 181);
        allCountries.put("Сингапур", 182);
        allCountries.put("Синт-Мартен", 234);
        allCountries.put("Сирия", 183);
        allCountries.put("Словакия", 184);
        allCountries.put("Словения", 185);
        allCountries.put("Соломоновы Острова", 186);
        allCountries.put("Сомали", 187);
        allCountries.put("Судан", 188);
        allCountries.put("Суринам", 189);
        allCountries.put("Сьерра-Леоне", 190);
        allCountries.put("Таджикистан", 16);
        allCountries.put("Таиланд", 191);
        allCountries.put("Тайвань", 192);
        allCountries.put("Танзания", 193);
        allCountries.put("Того", 194);
        allCountries.put("Токелау", 195);
        allCountries.put("Тонга", 196);
        allCountries.put("Тринидад и Тобаго", 197);
        allCountries.put("Тувалу", 198);
        allCountries.put("Тунис", 199);
        allCountries.put("Туркменистан", 17);
        allCountries.put("Турция", 200);
        allCountries.put("Уганда", 201);
        allCountries.put("Узбекистан", 18);
        allCountries.put("Украина", 2);
        allCountries.put("Уоллис и Футуна", 202);
        allCountries.put("Уругвай", 203);
        allCountries.put("Фарерские острова", 204);
        allCountries.put("Фиджи", 205);
        allCountries.put("Филиппины", 206);
        allCountries.put("Финляндия", 207);
        allCountries.put("Фолклендские острова", 208);
        allCountries.put("Франция", 209);
        allCountries.put("Французская Гвиана", 210);
        allCountries.put("Французская Полинезия", 211);
        allCountries.put("Хорватия", 212);
        allCountries.put("Центральноафриканская Республика", 213);
        allCountries.put("Чад", 214);
        allCountries.put("Черногория", 230);
        allCountries.put("Чехия", 215);
        allCountries.put("Чили", 216);
        allCountries.put("Швейцария", 217);
        allCountries.put("Швеция", 218);
        allCountries.put("Шпицберген и Ян Майен", 219);
        allCountries.put("Шри-Ланка", 220);
        allCountries.put("Эквадор", 221);
        allCountries.put("Экваториальная Гвинея", 222);
        allCountries.put("Эритрея", 223);
        // Code 171 is likewise out of sequence with the surrounding entries, which are in the
        // 220s.
        allCountries.put("Эсватини", 171);
        allCountries.put("Эстония", 14);
        allCountries.put("Эфиопия", 224);
        allCountries.put("Южная Корея", 226);
        allCountries.put("Южно-Африканская Республика", 227);
        allCountries.put("Южный Судан", 232);
        allCountries.put("Ямайка", 228);
        allCountries.put("Япония", 229);
        // The caller receives this map instance itself with no wrapping, so the caller's puts and
        // removes change it directly and do not affect maps from other calls.
        return allCountries;
    }
}

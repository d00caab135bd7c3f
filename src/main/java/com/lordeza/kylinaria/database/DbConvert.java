/*
 * Builds one in-memory table of measurement units and one of ingredients, filled once from string
 * and drawable resources. It then serves them with per-ingredient settings read from DbSetting.
 * getInstance creates the single instance on its first call, and the private constructor fills
 * both arrays at that point. getListUnit and getUnit write visibility, sort position, name and
 * abbreviation into the shared Unit entries and hand out new Unit objects built from them.
 * getListIngrids and getIngrid write view counts into the shared Ingrid entries and return those
 * same objects. checkData prints any repeated id in either table to standard output.
 */
package com.lordeza.kylinaria.database;

import android.content.Context;

import com.lordeza.kylinaria.R;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;
import com.lordeza.kylinaria.othermodules.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Класс-одиночка, который содержит массивы с единицами измерения и ингредиентами,
 * создаваемые один раз при первом обращении.
 */
public class DbConvert {
    /**
     * Holds the single instance. It stays null until the first getInstance call; every call after
     * that returns this same object.
     */
    private static DbConvert ourInstance = null;
    /**
     * Context kept from the first getInstance call. Contexts passed on later calls are ignored,
     * and every DbSetting.getInstance lookup in this class uses this stored one.
     */
    Context cnt;
    /**
     * Seventeen units with ids 1 to 17, stored at index id minus one. The entries are shared, and
     * their display fields are overwritten on every getListUnit or getUnit call.
     */
    Unit[] units;
    /**
     * 185 ingredients. Ids 1 to 93 sit at indexes 0 to 92, then ids 95 to 186 at indexes 93 to
     * 184. An id therefore cannot be turned into an index by subtracting one, so lookups scan the
     * array instead.
     */
    Ingrid[] ingrids;

    /**
     * Метод получения единственного экземпляра сам себя. Контекст используется при первом
     * вызове для получения локализованных названий из ресурсов.
     * @param cnt контекст приложения
     * @return возвращает единственный экземпляр сам себя
     */
    public static synchronized DbConvert getInstance(Context cnt) {
        // The check and the creation both run under the class lock, because the method is static
        // synchronized. Two threads calling at the same moment still get one instance and one
        // construction pass over the resources.
        if(ourInstance == null) ourInstance = new DbConvert(cnt);
        return ourInstance;
    }

    /**
     * Scans both tables for repeated ids and prints each repeat's id and name between marker lines
     * to standard output. Nothing is changed or returned.
     */
    public void checkData() {
        System.out.println("!!!!!!!!!!!!!!!! START !!!!!!!!!!!!!!!!!!!");
        // One set serves both scans. An id is recorded the first time it is met, and any later
        // entry with the same id is reported. Three entries sharing id 7 therefore produce two
        // reports, for the second and third occurrence.
        Set<Integer> check = new HashSet<>();
        for(Unit un: units) {
            if(!check.contains(un.id)) check.add(un.id);
            else {
                System.out.println("!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!");
                System.out.println(un.id);
                System.out.println(un.nameFromDB);
                System.out.println("!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!");
            }
        }
        // Clearing is required because unit ids and ingredient ids overlap, both starting at 1.
        // Without it, ingredient 1 would be reported as a repeat of unit 1, and so on up to id 17.
        check.clear();
        // Same rule as for units, but the report prints the ingredient's name field where the unit
        // report printed nameFromDB.
        for(Ingrid ig: ingrids) {
            if(!check.contains(ig.id)) check.add(ig.id);
            else {
                System.out.println("!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!");
                System.out.println(ig.id);
                System.out.println(ig.name);
                System.out.println("!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!");
            }
        }
        // Printed after both scans even when no repeat was found. A run with no ERROR block
        // between START and CHECK END means the ids were unique within each table.
        System.out.println("!!!!!!!!!!!!!!!! CHECK END !!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Resolves every unit and ingredient name through cnt.getText(...).toString() once and stores
     * plain strings. The stored names follow the locale active when the instance was built and are
     * not refreshed if the locale changes later.
     */
    private DbConvert(Context cnt) {
        // Stored before the arrays are filled. The query methods below need it to reach DbSetting.
        this.cnt = cnt;

        // Единицы измерения
        units = new Unit[17];
        // Each unit's id equals its index plus one. The array length must match the number of
        // assignments. An unassigned slot would stay null, and the loops in checkData and
        // getListUnit would throw a NullPointerException on it.
        units[0]  = new Unit(1,  cnt.getText(R.string.ingr_kg).toString(),
                2, 1000., false);
        // The gram entry and the millilitre entry at index 4 are the only ones using the Unit
        // constructor that takes two strings in place of a number and a boolean. The two entries
        // pass "mlToGr" and "grToMl" in opposite order.
        units[1]  = new Unit(2, cnt.getText(R.string.ingr_gr).toString(),
                5, "mlToGr", "grToMl");
        units[2]  = new Unit(3, cnt.getText(R.string.ingr_l).toString(),
                4, 10., false);
        units[3]  = new Unit(4, cnt.getText(R.string.ingr_dl).toString(),
                5, 100., false);
        units[4]  = new Unit(5, cnt.getText(R.string.ingr_ml).toString(),
                2, "grToMl", "mlToGr");
        units[5]  = new Unit(6, cnt.getText(R.string.ingr_stakan).toString(),
                7, 16., false);
        units[6]  = new Unit(7, cnt.getText(R.string.ingr_stlojka).toString(),
                9, 3., false);
        units[7]  = new Unit(8, cnt.getText(R.string.ingr_desertlojka).toString(),
                5, 10., false);
        units[8]  = new Unit(9, cnt.getText(R.string.ingr_chaynljka).toString(),
                5, 5., false);
        // Ids 10, 12 and 17 are the only entries passing true as the final boolean. Every other
        // entry that uses this constructor passes false.
        units[9]  = new Unit(10, cnt.getText(R.string.ingr_shepotka).toString(),
                9, 16., true);
        units[10] = new Unit(11, cnt.getText(R.string.ingr_fynt).toString(),
                1, 0.45359237, false);
        units[11] = new Unit(12, cnt.getText(R.string.ingr_yncia).toString(),
                11, 16., true);
        units[12] = new Unit(13, cnt.getText(R.string.ingr_jidpinta).toString(),
                3, 0.473176473, false);
        units[13] = new Unit(14, cnt.getText(R.string.ingr_suhpinta).toString(),
                3, 0.5506104713575, false);
        units[14] = new Unit(15, cnt.getText(R.string.ingr_pintagb).toString(),
                3, 0.56826125, false);
        units[15] = new Unit(16, cnt.getText(R.string.ingr_jidyncia).toString(),
                5, 29.573531, false);
        units[16] = new Unit(17, cnt.getText(R.string.ingr_jidynciagb).toString(),
                15, 20., true);

        // As with units, the length 185 must equal the number of assignments below, whose highest
        // index is 184.
        ingrids = new Ingrid[185];
        // Each ingredient gets its id, the resolved name string, a drawable resource id and a
        // decimal value. The id, not the array position, is what getIngrid and checkData compare
        // and what is passed to DbSetting.
        ingrids[0]  = new Ingrid(1, cnt.getText(R.string.ingr_abrikosysushenye).toString(), R.drawable.ingr_abrikosysushenye, 0.64);
        ingrids[1]  = new Ingrid(2, cnt.getText(R.string.ingr_anchousy).toString(), R.drawable.ingr_anchousy, 1.02);
        ingrids[2]  = new Ingrid(3, cnt.getText(R.string.ingr_arahisdroblenyj).toString(), R.drawable.ingr_arahisdroblenyj, 0.68);
        ingrids[3]  = new Ingrid(4, cnt.getText(R.string.ingr_arahisobzharennyjvmasle).toString(), R.drawable.ingr_arahisobzharennyjvmasle, 0.64);
        ingrids[4]  = new Ingrid(5, cnt.getText(R.string.ingr_arahisovoemaslo).toString(), R.drawable.ingr_arahisovoemaslo, 0.76);
        ingrids[5]  = new Ingrid(6, cnt.getText(R.string.ingr_arahisovoemaslozhidkoe).toString(), R.drawable.ingr_arahisovoemaslozhidkoe, 0.92);
        ingrids[6]  = new Ingrid(7, cnt.getText(R.string.ingr_baziliksuhoj).toString(), R.drawable.ingr_baziliksuhoj, 0.11);
        ingrids[7]  = new Ingrid(8, cnt.getText(R.string.ingr_bambukarostki).toString(), R.drawable.ingr_bambukarostki, 1.14);
        // Both banana entries reference the same drawable, R.drawable.ingr_banany, while their
        // string resources differ.
        ingrids[8]  = new Ingrid(9, cnt.getText(R.string.ingr_bananynarezannye).toString(), R.drawable.ingr_banany, 0.76);
        ingrids[9]  = new Ingrid(10, cnt.getText(R.string.ingr_bananyrastertye).toString(), R.drawable.ingr_banany, 0.97);
        ingrids[10] = new Ingrid(11, cnt.getText(R.string.ingr_biskvitnajasmes).toString(), R.drawable.ingr_biskvitnajasmes, 0.55);
        ingrids[11] = new Ingrid(12, cnt.getText(R.string.ingr_bobysuhie).toString(), R.drawable.ingr_bobysuhie, 0.85);
        ingrids[12] = new Ingrid(13, cnt.getText(R.string.ingr_brazilskijorehcelnyj).toString(), R.drawable.ingr_brazilskijorehcelnyj, 0.64);
        ingrids[13] = new Ingrid(14, cnt.getText(R.string.ingr_vanilnyevaflitolchenye).toString(), R.drawable.ingr_vanilnyevaflitolchenye, 0.68);
        ingrids[14] = new Ingrid(15, cnt.getText(R.string.ingr_vanilnyjjekstrakt).toString(), R.drawable.ingr_vanilnyjjekstrakt, 1.137);
        ingrids[15] = new Ingrid(16, cnt.getText(R.string.ingr_voda).toString(), R.drawable.ingr_voda, 1.);
        ingrids[16] = new Ingrid(17, cnt.getText(R.string.ingr_gvozdikamolotaja).toString(), R.drawable.ingr_gvozdikamolotaja, 0.4);
        ingrids[17] = new Ingrid(18, cnt.getText(R.string.ingr_gvozdikacelnaja).toString(), R.drawable.ingr_gvozdikacelnaja, 0.38);
        ingrids[18] = new Ingrid(19, cnt.getText(R.string.ingr_govjadinavarenaja).toString(), R.drawable.ingr_govjadinavarenaja, 0.97);
        ingrids[19] = new Ingrid(20, cnt.getText(R.string.ingr_govjadinasyraja).toString(), R.drawable.ingr_govjadinasyraja, 0.93);
        ingrids[20] = new Ingrid(21, cnt.getText(R.string.ingr_gorohdroblenyj).toString(), R.drawable.ingr_gorohdroblenyj, 0.85);
        ingrids[21] = new Ingrid(22, cnt.getText(R.string.ingr_gorohsyroj).toString(), R.drawable.ingr_gorohsyroj, 0.64);
        ingrids[22] = new Ingrid(23, cnt.getText(R.string.ingr_gorchicagotovaja).toString(), R.drawable.ingr_gorchicagotovaja, 1.06);
        ingrids[23] = new Ingrid(24, cnt.getText(R.string.ingr_gorchicasemja).toString(), R.drawable.ingr_gorchicasemja, 0.64);
        ingrids[24] = new Ingrid(25, cnt.getText(R.string.ingr_gorchcaporoshok).toString(), R.drawable.ingr_gorchcaporoshok, 0.49);
        ingrids[25] = new Ingrid(26, cnt.getText(R.string.ingr_greckieorehidroblenye).toString(), R.drawable.ingr_greckieorehidroblenye, 0.49);
        ingrids[26] = new Ingrid(27, cnt.getText(R.string.ingr_greckieorehiochishhennye).toString(), R.drawable.ingr_greckieorehiochishhennye, 0.51);
        ingrids[27] = new Ingrid(28, cnt.getText(R.string.ingr_greckieorehitolchenye).toString(), R.drawable.ingr_greckieorehitolchenye, 0.36);
        ingrids[28] = new Ingrid(29, cnt.getText(R.string.ingr_grechnevajakrupa).toString(), R.drawable.ingr_grechnevajakrupa, 0.72);
        ingrids[29] = new Ingrid(30, cnt.getText(R.string.ingr_gribdrevesnyj).toString(), R.drawable.ingr_gribdrevesnyj, 0.42);
        ingrids[30] = new Ingrid(31, cnt.getText(R.string.ingr_gribykitajskiechernye).toString(), R.drawable.ingr_gribykitajskiechernye, 0.21);
        ingrids[31] = new Ingrid(32, cnt.getText(R.string.ingr_gribyporezannyelomtikami).toString(), R.drawable.ingr_gribyporezannyelomtikami, 0.28);
        ingrids[32] = new Ingrid(33, cnt.getText(R.string.ingr_gribyrublenye).toString(), R.drawable.ingr_gribyrublenye, 0.32);
        ingrids[33] = new Ingrid(34, cnt.getText(R.string.ingr_gribycelye).toString(), R.drawable.ingr_gribycelye, 0.25);
        ingrids[34] = new Ingrid(35, cnt.getText(R.string.ingr_drozhzhiaktivnyesuhie).toString(), R.drawable.ingr_drozhzhiaktivnyesuhie, 0.638);
        ingrids[35] = new Ingrid(36, cnt.getText(R.string.ingr_zhelatin).toString(), R.drawable.ingr_zhelatin, 0.93);
        ingrids[36] = new Ingrid(37, cnt.getText(R.string.ingr_zarodyshipshenicy).toString(), R.drawable.ingr_zarodyshipshenicy, 0.53);
        ingrids[37] = new Ingrid(38, cnt.getText(R.string.ingr_zemljanika).toString(), R.drawable.ingr_zemljanika, 0.64);
        ingrids[38] = new Ingrid(39, cnt.getText(R.string.ingr_zefirmelkij).toString(), R.drawable.ingr_zefirmelkij, 0.21);
        ingrids[39] = new Ingrid(40, cnt.getText(R.string.ingr_izjum).toString(), R.drawable.ingr_izjum, 0.64);
        ingrids[40] = new Ingrid(41, cnt.getText(R.string.ingr_imbirgranulirovannyj).toString(), R.drawable.ingr_imbirgranulirovannyj, 1.02);
        ingrids[41] = new Ingrid(42, cnt.getText(R.string.ingr_imbirmolotyj).toString(), R.drawable.ingr_imbirmolotyj, 0.51);
        ingrids[42] = new Ingrid(43, cnt.getText(R.string.ingr_imbirsvezhij).toString(), R.drawable.ingr_imbirsvezhij, 0.97);
        ingrids[43] = new Ingrid(44, cnt.getText(R.string.ingr_inzhirsushenyj).toString(), R.drawable.ingr_inzhirsushenyj, 0.7);
        ingrids[44] = new Ingrid(45, cnt.getText(R.string.ingr_jogurt).toString(), R.drawable.ingr_jogurt, 1.0365);
        ingrids[45] = new Ingrid(46, cnt.getText(R.string.ingr_kakaoporoshok).toString(), R.drawable.ingr_kakaoporoshok, 0.47);
        ingrids[46] = new Ingrid(47, cnt.getText(R.string.ingr_kapustarublennaja).toString(), R.drawable.ingr_kapustarublennaja, 1.44);
        ingrids[47] = new Ingrid(48, cnt.getText(R.string.ingr_kapustacvetnaja).toString(), R.drawable.ingr_kapustacvetnaja, 0.97);
        ingrids[48] = new Ingrid(49, cnt.getText(R.string.ingr_kartofelvarenyjkubikami).toString(), R.drawable.ingr_kartofelvarenyjkubikami, 0.85);
        ingrids[49] = new Ingrid(50, cnt.getText(R.string.ingr_kartofellomtikisyroj).toString(), R.drawable.ingr_kartofellomtikisyroj, 0.76);
        ingrids[50] = new Ingrid(51, cnt.getText(R.string.ingr_kartofelnoepjure).toString(), R.drawable.ingr_kartofelnoepjure, 0.89);
        ingrids[51] = new Ingrid(52, cnt.getText(R.string.ingr_kastorovoemaslo).toString(), R.drawable.ingr_kastorovoemaslo, 0.95);
        ingrids[52] = new Ingrid(53, cnt.getText(R.string.ingr_kasha).toString(), R.drawable.ingr_kasha, 0.72);
        ingrids[53] = new Ingrid(54, cnt.getText(R.string.ingr_kashamannaja).toString(), R.drawable.ingr_kashamannaja, 0.76);
        ingrids[54] = new Ingrid(55, cnt.getText(R.string.ingr_kedrovyjoreh).toString(), R.drawable.ingr_kedrovyjoreh, 0.53);
        ingrids[55] = new Ingrid(56, cnt.getText(R.string.ingr_keshjuzharenyjvmasle).toString(), R.drawable.ingr_keshjuzharenyjvmasle, 0.47);
        ingrids[56] = new Ingrid(57, cnt.getText(R.string.ingr_kishmish).toString(), R.drawable.ingr_kishmish, 0.64);
        ingrids[57] = new Ingrid(58, cnt.getText(R.string.ingr_kljukva).toString(), R.drawable.ingr_kljukva, 0.42);
        ingrids[58] = new Ingrid(59, cnt.getText(R.string.ingr_kokosrublenyj).toString(), R.drawable.ingr_kokosrublenyj, 0.32);
        ingrids[59] = new Ingrid(60, cnt.getText(R.string.ingr_koricamolotaja).toString(), R.drawable.ingr_koricamolotaja, 0.51);
        ingrids[60] = new Ingrid(61, cnt.getText(R.string.ingr_kofemolotyj).toString(), R.drawable.ingr_kofemolotyj, 0.38);
        ingrids[61] = new Ingrid(62, cnt.getText(R.string.ingr_koferastvorimyj).toString(), R.drawable.ingr_koferastvorimyj, 0.23);
        ingrids[62] = new Ingrid(63, cnt.getText(R.string.ingr_krahmal).toString(), R.drawable.ingr_krahmal, 0.76);
        ingrids[63] = new Ingrid(64, cnt.getText(R.string.ingr_krekerkroshka).toString(), R.drawable.ingr_krekerkroshka, 0.38);
        ingrids[64] = new Ingrid(65, cnt.getText(R.string.ingr_krekerkusochki).toString(), R.drawable.ingr_krekerkusochki, 0.25);
        ingrids[65] = new Ingrid(66, cnt.getText(R.string.ingr_kukuruznyjsirop).toString(), R.drawable.ingr_kukuruznyjsirop, 1.48);
        ingrids[66] = new Ingrid(67, cnt.getText(R.string.ingr_kunzhutsemena).toString(), R.drawable.ingr_kunzhutsemena, 0.68);
        ingrids[67] = new Ingrid(68, cnt.getText(R.string.ingr_kurkumatolchenaja).toString(), R.drawable.ingr_kurkumatolchenaja, 0.59);
        ingrids[68] = new Ingrid(69, cnt.getText(R.string.ingr_lapshajaichnaja).toString(), R.drawable.ingr_lapshajaichnaja, 0.38);
        ingrids[69] = new Ingrid(70, cnt.getText(R.string.ingr_lesnyeorehicelnye).toString(), R.drawable.ingr_lesnyeorehicelnye, 0.72);
        ingrids[70] = new Ingrid(71, cnt.getText(R.string.ingr_lukzelenyjpero).toString(), R.drawable.ingr_lukzelenyjpero, 0.21);
        ingrids[71] = new Ingrid(72, cnt.getText(R.string.ingr_lukizmelchennyj).toString(), R.drawable.ingr_lukizmelchennyj, 0.85);
        ingrids[72] = new Ingrid(73, cnt.getText(R.string.ingr_luknarezannyjlomtikami).toString(), R.drawable.ingr_luknarezannyjlomtikami, 0.55);
        ingrids[73] = new Ingrid(74, cnt.getText(R.string.ingr_lukrublenyj).toString(), R.drawable.ingr_lukrublenyj, 0.65);
        ingrids[74] = new Ingrid(75, cnt.getText(R.string.ingr_lukshalot).toString(), R.drawable.ingr_lukshalot, 1.05);
        ingrids[75] = new Ingrid(76, cnt.getText(R.string.ingr_majonez).toString(), R.drawable.ingr_majonez, 0.95);
        ingrids[76] = new Ingrid(77, cnt.getText(R.string.ingr_mak).toString(), R.drawable.ingr_mak, 0.55);
        ingrids[77] = new Ingrid(78, cnt.getText(R.string.ingr_makaronypasta).toString(), R.drawable.ingr_makaronypasta, 0.45);
        ingrids[78] = new Ingrid(79, cnt.getText(R.string.ingr_mannajakrupa).toString(), R.drawable.ingr_mannajakrupa, 0.75);
        ingrids[79] = new Ingrid(80, cnt.getText(R.string.ingr_marantamuka).toString(), R.drawable.ingr_marantamuka, 0.95);
        ingrids[80] = new Ingrid(81, cnt.getText(R.string.ingr_margarin).toString(), R.drawable.ingr_margarin, 0.95);
        ingrids[81] = new Ingrid(82, cnt.getText(R.string.ingr_margarinrastoplennyj).toString(), R.drawable.ingr_margarinrastoplennyj, 0.85);
        ingrids[82] = new Ingrid(83, cnt.getText(R.string.ingr_margarintverdyj).toString(), R.drawable.ingr_margarintverdyj, 0.95);
        ingrids[83] = new Ingrid(84, cnt.getText(R.string.ingr_marmelad).toString(), R.drawable.ingr_marmelad, 0.65);
        ingrids[84] = new Ingrid(85, cnt.getText(R.string.ingr_masloolivkovoe).toString(), R.drawable.ingr_masloolivkovoe, 0.95);
        ingrids[85] = new Ingrid(86, cnt.getText(R.string.ingr_maslorastitelnoe).toString(), R.drawable.ingr_maslorastitelnoe, 0.85);
        ingrids[86] = new Ingrid(87, cnt.getText(R.string.ingr_masloslivochnoe).toString(), R.drawable.ingr_masloslivochnoe, 0.95);
        ingrids[87] = new Ingrid(88, cnt.getText(R.string.ingr_med).toString(), R.drawable.ingr_med, 1.45);
        ingrids[88] = new Ingrid(89, cnt.getText(R.string.ingr_mindaltolchenyj).toString(), R.drawable.ingr_mindaltolchenyj, 0.35);
        ingrids[89] = new Ingrid(90, cnt.getText(R.string.ingr_mindalcelnyj).toString(), R.drawable.ingr_mindalcelnyj, 0.75);
        ingrids[90] = new Ingrid(91, cnt.getText(R.string.ingr_moloko).toString(), R.drawable.ingr_moloko, 1.05);
        ingrids[91] = new Ingrid(92, cnt.getText(R.string.ingr_molokosgushhenoe).toString(), R.drawable.ingr_molokosgushhenoe, 0.95);
        // From here on the id is index plus two: index 93 holds id 95. So getIngrid(95) finds this
        // entry, while getIngrid(94) scans the whole array and returns null.
        ingrids[92] = new Ingrid(93, cnt.getText(R.string.ingr_molokosuhoe).toString(), R.drawable.ingr_molokosuhoe, 0.45);
        ingrids[93] = new Ingrid(95, cnt.getText(R.string.ingr_mukabobovaja).toString(), R.drawable.ingr_mukabobovaja, 0.55);
        ingrids[94] = new Ingrid(96, cnt.getText(R.string.ingr_mukabritanskajasdrozhzhami).toString(), R.drawable.ingr_mukabritanskajasdrozhzhami, 0.45);
        ingrids[95] = new Ingrid(97, cnt.getText(R.string.ingr_mukagrechnevaja).toString(), R.drawable.ingr_mukagrechnevaja, 0.75);
        ingrids[96] = new Ingrid(98, cnt.getText(R.string.ingr_mukadljavypechki).toString(), R.drawable.ingr_mukadljavypechki, 0.35);
        ingrids[97] = new Ingrid(99, cnt.getText(R.string.ingr_mukakartofelnaja).toString(), R.drawable.ingr_mukakartofelnaja, 0.75);
        ingrids[98] = new Ingrid(100, cnt.getText(R.string.ingr_mukakukuruznaja).toString(), R.drawable.ingr_mukakukuruznaja, 0.65);
        ingrids[99] = new Ingrid(101, cnt.getText(R.string.ingr_mukakukuruznajagolubaja).toString(), R.drawable.ingr_mukakukuruznajagolubaja, 0.55);
        ingrids[100] = new Ingrid(102, cnt.getText(R.string.ingr_mukakukuruznajamelkaja).toString(), R.drawable.ingr_mukakukuruznajamelkaja, 0.75);
        ingrids[101] = new Ingrid(103, cnt.getText(R.string.ingr_mukamindalnaja).toString(), R.drawable.ingr_mukamindalnaja, 0.405);
        ingrids[102] = new Ingrid(104, cnt.getText(R.string.ingr_mukapshenichnaja).toString(), R.drawable.ingr_mukapshenichnaja, 0.55);
        ingrids[103] = new Ingrid(105, cnt.getText(R.string.ingr_mukapshenichnajahlebnaja).toString(), R.drawable.ingr_mukapshenichnajahlebnaja, 0.45);
        ingrids[104] = new Ingrid(106, cnt.getText(R.string.ingr_mukarzhanaja).toString(), R.drawable.ingr_mukarzhanaja, 0.35);
        ingrids[105] = new Ingrid(107, cnt.getText(R.string.ingr_mukarisovaja).toString(), R.drawable.ingr_mukarisovaja, 0.65);
        ingrids[106] = new Ingrid(108, cnt.getText(R.string.ingr_mukausauniversalnaja).toString(), R.drawable.ingr_mukausauniversalnaja, 0.525);
        ingrids[107] = new Ingrid(109, cnt.getText(R.string.ingr_mukausauniversalnajaprosejannaja).toString(), R.drawable.ingr_mukausauniversalnajaprosejannaja, 0.45);
        ingrids[108] = new Ingrid(110, cnt.getText(R.string.ingr_oves).toString(), R.drawable.ingr_oves, 0.65);
        ingrids[109] = new Ingrid(111, cnt.getText(R.string.ingr_ovsjanajakrupasyraja).toString(), R.drawable.ingr_ovsjanajakrupasyraja, 0.35);
        ingrids[110] = new Ingrid(112, cnt.getText(R.string.ingr_ovsjanyehlopja).toString(), R.drawable.ingr_ovsjanyehlopja, 0.35);
        ingrids[111] = new Ingrid(113, cnt.getText(R.string.ingr_olivkirublenye).toString(), R.drawable.ingr_olivkirublenye, 0.75);
        ingrids[112] = new Ingrid(114, cnt.getText(R.string.ingr_orehipekandroblenye).toString(), R.drawable.ingr_orehipekandroblenye, 0.55);
        ingrids[113] = new Ingrid(115, cnt.getText(R.string.ingr_orehipekanochishhennye).toString(), R.drawable.ingr_orehipekanochishhennye, 0.55);
        ingrids[114] = new Ingrid(116, cnt.getText(R.string.ingr_orehipekantolchenye).toString(), R.drawable.ingr_orehipekantolchenye, 0.45);
        ingrids[115] = new Ingrid(117, cnt.getText(R.string.ingr_otrubineprosejannye).toString(), R.drawable.ingr_otrubineprosejannye, 0.25);
        ingrids[116] = new Ingrid(118, cnt.getText(R.string.ingr_palmovoemaslo).toString(), R.drawable.ingr_palmovoemaslo, 0.95);
        ingrids[117] = new Ingrid(119, cnt.getText(R.string.ingr_patoka).toString(), R.drawable.ingr_patoka, 1.45);
        ingrids[118] = new Ingrid(120, cnt.getText(R.string.ingr_pahta).toString(), R.drawable.ingr_pahta, 1.0355);
        ingrids[119] = new Ingrid(121, cnt.getText(R.string.ingr_pahtasuhaja).toString(), R.drawable.ingr_pahtasuhaja, 0.485);
        ingrids[120] = new Ingrid(122, cnt.getText(R.string.ingr_perecgoroshkombelyj).toString(), R.drawable.ingr_perecgoroshkombelyj, 0.65);
        ingrids[121] = new Ingrid(123, cnt.getText(R.string.ingr_perecgoroshkomchernyj).toString(), R.drawable.ingr_perecgoroshkomchernyj, 0.55);
        ingrids[122] = new Ingrid(124, cnt.getText(R.string.ingr_pereckrasnyj).toString(), R.drawable.ingr_pereckrasnyj, 0.45);
        ingrids[123] = new Ingrid(125, cnt.getText(R.string.ingr_perecchillirublenyj).toString(), R.drawable.ingr_perecchillirublenyj, 0.75);
        ingrids[124] = new Ingrid(126, cnt.getText(R.string.ingr_petrushkasvezhaja).toString(), R.drawable.ingr_petrushkasvezhaja, 0.15);
        ingrids[125] = new Ingrid(127, cnt.getText(R.string.ingr_pechenekroshkasvezhaja).toString(), R.drawable.ingr_pechenekroshkasvezhaja, 0.35);
        ingrids[126] = new Ingrid(128, cnt.getText(R.string.ingr_prjanostipripravy).toString(), R.drawable.ingr_prjanostipripravy, 0.45);
        ingrids[127] = new Ingrid(129, cnt.getText(R.string.ingr_razryhlitel).toString(), R.drawable.ingr_razryhlitel, 0.75);
        ingrids[128] = new Ingrid(130, cnt.getText(R.string.ingr_risdikij).toString(), R.drawable.ingr_risdikij, 0.65);
        ingrids[129] = new Ingrid(131, cnt.getText(R.string.ingr_rissvarennyjnaparu).toString(), R.drawable.ingr_rissvarennyjnaparu, 0.65);
        ingrids[130] = new Ingrid(132, cnt.getText(R.string.ingr_rissyroj).toString(), R.drawable.ingr_rissyroj, 0.85);
        ingrids[131] = new Ingrid(133, cnt.getText(R.string.ingr_salo).toString(), R.drawable.ingr_salo, 0.95);
        ingrids[132] = new Ingrid(134, cnt.getText(R.string.ingr_sahargranulirovannyj).toString(), R.drawable.ingr_sahargranulirovannyj, 0.85);
        ingrids[133] = new Ingrid(135, cnt.getText(R.string.ingr_saharkonditerskij).toString(), R.drawable.ingr_saharkonditerskij, 0.55);
        ingrids[134] = new Ingrid(136, cnt.getText(R.string.ingr_saharkorichnevyj).toString(), R.drawable.ingr_saharkorichnevyj, 0.85);
        ingrids[135] = new Ingrid(137, cnt.getText(R.string.ingr_saharnajapudra).toString(), R.drawable.ingr_saharnajapudra, 0.55);
        ingrids[136] = new Ingrid(138, cnt.getText(R.string.ingr_saharpesok).toString(), R.drawable.ingr_saharpesok, 0.85);
        ingrids[137] = new Ingrid(139, cnt.getText(R.string.ingr_selderejsemena).toString(), R.drawable.ingr_selderejsemena, 0.55);
        ingrids[138] = new Ingrid(140, cnt.getText(R.string.ingr_sladkijkartofelvarenyj).toString(), R.drawable.ingr_sladkijkartofelvarenyj, 1.05);
        ingrids[139] = new Ingrid(141, cnt.getText(R.string.ingr_sladkijkartofelsyroj).toString(), R.drawable.ingr_sladkijkartofelsyroj, 0.75);
        ingrids[140] = new Ingrid(142, cnt.getText(R.string.ingr_slivki).toString(), R.drawable.ingr_slivki, 0.995);
        ingrids[141] = new Ingrid(143, cnt.getText(R.string.ingr_smetana).toString(), R.drawable.ingr_smetana, 0.55);
        ingrids[142] = new Ingrid(144, cnt.getText(R.string.ingr_smorodina).toString(), R.drawable.ingr_smorodina, 0.65);
        ingrids[143] = new Ingrid(145, cnt.getText(R.string.ingr_sodapishhevaja).toString(), R.drawable.ingr_sodapishhevaja, 0.85);
        ingrids[144] = new Ingrid(146, cnt.getText(R.string.ingr_sol).toString(), R.drawable.ingr_sol, 1.05);
        ingrids[145] = new Ingrid(147, cnt.getText(R.string.ingr_spagettisyrye).toString(), R.drawable.ingr_spagettisyrye, 0.55);
        ingrids[146] = new Ingrid(148, cnt.getText(R.string.ingr_syrdzhektertyj).toString(), R.drawable.ingr_syrdzhektertyj, 0.55);
        ingrids[147] = new Ingrid(149, cnt.getText(R.string.ingr_syrkolbitertyj).toString(), R.drawable.ingr_syrkolbitertyj, 0.45);
        ingrids[148] = new Ingrid(150, cnt.getText(R.string.ingr_syrkottazh).toString(), R.drawable.ingr_syrkottazh, 0.95);
        ingrids[149] = new Ingrid(151, cnt.getText(R.string.ingr_syrmjagkijkrem).toString(), R.drawable.ingr_syrmjagkijkrem, 1.05);
        ingrids[150] = new Ingrid(152, cnt.getText(R.string.ingr_syrparmezantertyj).toString(), R.drawable.ingr_syrparmezantertyj, 0.75);
        ingrids[151] = new Ingrid(153, cnt.getText(R.string.ingr_syrcheddertertyj).toString(), R.drawable.ingr_syrcheddertertyj, 0.55);
        ingrids[152] = new Ingrid(154, cnt.getText(R.string.ingr_tartarsous).toString(), R.drawable.ingr_tartarsous, 0.65);
        ingrids[153] = new Ingrid(155, cnt.getText(R.string.ingr_tomatyrublenye).toString(), R.drawable.ingr_tomatyrublenye, 0.65);
        ingrids[154] = new Ingrid(156, cnt.getText(R.string.ingr_tuneckonservirovannyj).toString(), R.drawable.ingr_tuneckonservirovannyj, 0.85);
        ingrids[155] = new Ingrid(157, cnt.getText(R.string.ingr_tykvavarenaja).toString(), R.drawable.ingr_tykvavarenaja, 0.75);
        ingrids[156] = new Ingrid(158, cnt.getText(R.string.ingr_finikirublenye).toString(), R.drawable.ingr_finikirublenye, 0.65);
        ingrids[157] = new Ingrid(159, cnt.getText(R.string.ingr_hlebnyjmjakishsvezhij).toString(), R.drawable.ingr_hlebnyjmjakishsvezhij, 0.25);
        ingrids[158] = new Ingrid(160, cnt.getText(R.string.ingr_hlebnyjmjakishtosternyj).toString(), R.drawable.ingr_hlebnyjmjakishtosternyj, 0.55);
        ingrids[159] = new Ingrid(161, cnt.getText(R.string.ingr_hlopjarisovye).toString(), R.drawable.ingr_hlopjarisovye, 0.05);
        ingrids[160] = new Ingrid(162, cnt.getText(R.string.ingr_hlopjasuhiezavtraki).toString(), R.drawable.ingr_hlopjasuhiezavtraki, 0.55);
        ingrids[161] = new Ingrid(163, cnt.getText(R.string.ingr_cvetkitigrovyhlilij).toString(), R.drawable.ingr_cvetkitigrovyhlilij, 0.15);
        ingrids[162] = new Ingrid(164, cnt.getText(R.string.ingr_cedraapelsinanatertaja).toString(), R.drawable.ingr_cedraapelsinanatertaja, 0.35);
        ingrids[163] = new Ingrid(165, cnt.getText(R.string.ingr_cedralimonanatertaja).toString(), R.drawable.ingr_cedralimonanatertaja, 0.65);
        ingrids[164] = new Ingrid(166, cnt.getText(R.string.ingr_cukatyapelsinovye).toString(), R.drawable.ingr_cukatyapelsinovye, 0.55);
        ingrids[165] = new Ingrid(167, cnt.getText(R.string.ingr_cukatylimonnye).toString(), R.drawable.ingr_cukatylimonnye, 0.55);
        ingrids[166] = new Ingrid(168, cnt.getText(R.string.ingr_chaj).toString(), R.drawable.ingr_chaj, 0.35);
        ingrids[167] = new Ingrid(169, cnt.getText(R.string.ingr_chesnok).toString(), R.drawable.ingr_chesnok, 0.65);
        ingrids[168] = new Ingrid(170, cnt.getText(R.string.ingr_chesnokizmelchennyj).toString(), R.drawable.ingr_chesnokizmelchennyj, 0.65);
        ingrids[169] = new Ingrid(171, cnt.getText(R.string.ingr_chesnoknarezannyjsvezhij).toString(), R.drawable.ingr_chesnoknarezannyjsvezhij, 0.25);
        ingrids[170] = new Ingrid(172, cnt.getText(R.string.ingr_chesnokrublenyjsuhoj).toString(), R.drawable.ingr_chesnokrublenyjsuhoj, 0.05);
        ingrids[171] = new Ingrid(173, cnt.getText(R.string.ingr_chechevica).toString(), R.drawable.ingr_chechevica, 0.85);
        ingrids[172] = new Ingrid(174, cnt.getText(R.string.ingr_shokoladzhidkij).toString(), R.drawable.ingr_shokoladzhidkij, 1.05);
        ingrids[173] = new Ingrid(175, cnt.getText(R.string.ingr_shokoladkusochkami).toString(), R.drawable.ingr_shokoladkusochkami, 0.75);
        ingrids[174] = new Ingrid(176, cnt.getText(R.string.ingr_shokoladtertyj).toString(), R.drawable.ingr_shokoladtertyj, 0.45);
        ingrids[175] = new Ingrid(177, cnt.getText(R.string.ingr_shpik).toString(), R.drawable.ingr_shpik, 0.75);
        ingrids[176] = new Ingrid(178, cnt.getText(R.string.ingr_shpinatvarenyj).toString(), R.drawable.ingr_shpinatvarenyj, 0.75);
        ingrids[177] = new Ingrid(179, cnt.getText(R.string.ingr_jablokinarezanye).toString(), R.drawable.ingr_jablokinarezanye, 0.75);
        ingrids[178] = new Ingrid(180, cnt.getText(R.string.ingr_jablokisushenye).toString(), R.drawable.ingr_jablokisushenye, 0.35);
        ingrids[179] = new Ingrid(181, cnt.getText(R.string.ingr_jaichnyjbelok).toString(), R.drawable.ingr_jaichnyjbelok, 0.95);
        ingrids[180] = new Ingrid(182, cnt.getText(R.string.ingr_jaichnyjzheltok).toString(), R.drawable.ingr_jaichnyjzheltok, 1.15);
        ingrids[181] = new Ingrid(183, cnt.getText(R.string.ingr_jajcavzbitye).toString(), R.drawable.ingr_jajcavzbitye, 0.95);
        ingrids[182] = new Ingrid(184, cnt.getText(R.string.ingr_jachmensyroj).toString(), R.drawable.ingr_jachmensyroj, 0.78);
        ingrids[183] = new Ingrid(185, cnt.getText(R.string.ingr_shokoladgranulirovannuy).toString(), R.drawable.ingr_shokoladgranulirovannuy, 0.426);
        // Last entry, at index 184 with id 186, the largest id in the table.
        ingrids[184] = new Ingrid(186, cnt.getText(R.string.ingr_tolokno).toString(), R.drawable.ingr_tolokno, 0.56);
    }

    /**
     * Возвращает отсортированный массив копий всех единиц измерения с настройками
     * для указанного ингредиента.
     * @param ingridId принимает id ингредиента
     * @return возвращает массив всех видов единиц измерения
     */
    public Unit[] getListUnit(int ingridId) {
        // The copies go into a fresh array of the same length. A caller can reorder the returned
        // array or reassign fields of its entries without changing the order or the objects of the
        // units field.
        Unit[] unit_ = new Unit[units.length];
        // DbSetting is fetched with the context stored at construction. openDB and closeDB are
        // called with the same tag, "getListUnit", and all reads of the loop run between them.
        DbSetting dbSetting = DbSetting.getInstance(cnt);
        dbSetting.openDB("getListUnit");
        // The loop index addresses both arrays, so unit_[i] is the copy of units[i] until the sort
        // reorders unit_.
        for (int i = 0; i < units.length; i++) {
            // Visibility and sort position are read per ingredient-and-unit pair, so one unit can
            // carry different values for different ingredients. For example, getListUnit(12) sets
            // each unit's npp to what DbSetting holds for ingredient 12 and that unit's id,
            // writing into the shared entry.
            units[i].visible = dbSetting.getVisible(ingridId, units[i].id);
            units[i].npp = dbSetting.getSort(ingridId, units[i].id);
            // name is reassigned from the unit's own getName() on every call, before the copy is
            // taken.
            units[i].name = units[i].getName();
            // The abbreviation lookup uses only the unit id, not the ingredient, so it is the same
            // for every ingredient. When DbSetting returns null, the unit's own getSokr() value is
            // used instead, so a stored abbreviation takes precedence over the built-in one.
            units[i].sokr = dbSetting.getSokr(units[i].id);
            if(units[i].sokr == null) units[i].sokr = units[i].getSokr();
            // The copy is taken after all four fields are set, so it carries this call's settings.
            // The shared entry keeps the same values until the next getListUnit or getUnit call
            // overwrites them.
            unit_[i] = new Unit(units[i]);
        }
        // closeDB runs after the loop and before sorting. No try/finally surrounds the loop, so if
        // a read throws, closeDB is not called for this tag.
        dbSetting.closeDB("getListUnit");
        // The sort receives the copy array, not the units field, so the units field keeps its
        // construction order across calls.
        Utils.sortedDataConverter(unit_);

        // The result always has 17 entries, one per unit, including units whose visible flag is
        // false. This method does no filtering by visibility.
        return unit_;
    }

    /**
     * Возвращает копию единицы измерения по id с настройками для указанного ингредиента.
     * Если результат поиска окажется не успешным, то метод возвращает NULL.
     * @param unitId id единицы измерения
     * @param ingridId id ингредиента, для которого читаются настройки
     * @return копия единицы измерения, либо NULL
     */
    public Unit getUnit(int unitId, int ingridId) {
        // Finds the unit by id with a linear scan. Unlike getListUnit, this method does not wrap
        // its DbSetting reads in an openDB/closeDB pair.
        DbSetting dbSetting = DbSetting.getInstance(cnt);
        // Scans in construction order, where ids run 1 to 17.
        for(Unit un: units) {
            // The first entry with a matching id wins. For example, getUnit(3, 12) stops at index
            // 2, fills it with the settings DbSetting holds for ingredient 12 and unit 3, and
            // returns a new Unit built from it.
            if(un.id == unitId) {
                un.visible = dbSetting.getVisible(ingridId, un.id);
                un.npp = dbSetting.getSort(ingridId, un.id);
                un.name = un.getName();
                un.sokr = dbSetting.getSokr(un.id);
                if(un.sokr == null) un.sokr = un.getSokr();
                // A new object is returned, so a caller reassigning its fields does not touch the
                // shared entry. The shared entry has, however, already been updated with the same
                // settings.
                return new Unit(un);
            }
        }
        // Reached when no unit has the id, for instance 0 or 18. Nothing is read from DbSetting in
        // that case.
        return null;
    }

    /**
     * Возвращает отсортированный массив всех ингредиентов с обновлённым полем views.
     * @return возвращает массив всех ингредиентов
     */
    public Ingrid[] getListIngrids() {
        // View counts for all ingredients are refreshed under one openDB/closeDB pair tagged
        // "getListIngrids", with one getViewsIngrid call per ingredient id.
        DbSetting dbSetting = DbSetting.getInstance(cnt);
        dbSetting.openDB("getListIngrids");
        // Every entry's views field is overwritten, including entries handed out earlier by
        // getIngrid, because they are the same objects.
        for (Ingrid ingrid: ingrids) {
            ingrid.views = dbSetting.getViewsIngrid(ingrid.id);
        }
        dbSetting.closeDB("getListIngrids");
        // The shared ingrids field itself is passed to the sort and then returned, not a copy.
        // Whatever order the sort leaves persists into later calls, and a caller that changes an
        // entry changes the table held by the singleton.
        Utils.sortedDataIngrids(ingrids);
        // getIngrid scans the whole array by id, so its results do not depend on the order this
        // sort leaves behind.
        return ingrids;
    }

    /**
     * Возвращает ингредиент по id с обновлённым полем views. Если результат поиска окажется
     * не успешным, то метод возвращает NULL.
     * @param ingridId id ингредиента
     * @return запрашиваемый ингредиент, либо NULL
     */
    public Ingrid getIngrid(int ingridId) {
        // No openDB/closeDB pair surrounds this read. Only the matching ingredient's view count is
        // refreshed, not the whole table.
        DbSetting dbSetting = DbSetting.getInstance(cnt);
        // A linear scan over all 185 entries, so the position of the match does not matter.
        for(Ingrid ingrid: ingrids) {
            if(ingrid.id == ingridId) {
                // The view count is read from DbSetting on each lookup rather than reusing a value
                // from an earlier call.
                ingrid.views = dbSetting.getViewsIngrid(ingrid.id);
                // The shared Ingrid object is returned, not a copy. A caller that modifies it
                // modifies the entry that getListIngrids later returns.
                return ingrid;
            }
        }
        // Reached for ids absent from the table, such as 94 or 187, after all 185 entries have
        // been checked. No DbSetting read is made.
        return null;
    }
}

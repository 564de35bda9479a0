/*
 * Builds test armies, army files and map soldiers directly, without going through the menus. army
 * gives each company its own new soldiers and makes the first one the commander. save writes the
 * first army file together with the stored count the menu reads, and soldier places one soldier at
 * a chosen x on a CoordinateMap.
 */
package talvavio.com.fantasybattles;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import talvavio.com.fantasybattles.model.Army;
import talvavio.com.fantasybattles.model.Company;
import talvavio.com.fantasybattles.model.CoordinateMap;
import talvavio.com.fantasybattles.model.SoldierBase;
import talvavio.com.fantasybattles.model.SubSoldierType;

/**
 * Small armies of chosen units for the tests.
 */
class TestArmies {

    static Army army(String name, SoldierBase.SOLDIER_TYPE generalType, SubSoldierType general,
                     SoldierBase.SOLDIER_TYPE type, SubSoldierType unit, int companies, int soldiers) {
        Army army = new Army(name);
        army.createArmyCommander(Company.createSoldier(generalType, general));
        for (int c = 0; c < companies; c++) {
            List<SoldierBase> list = new ArrayList<>();
            for (int i = 0; i < soldiers; i++) {
                list.add(Company.createSoldier(type, unit));
            }
            // The commander is the same object as element 0, so it is also counted among the
            // company's soldiers.
            army.getArmyComapanies().add(new Company(list.get(0), list));
        }
        return army;
    }

    /**
     * Saves the army as the first army file and stores the given count of saved armies.
     */
    static void save(Context context, Army army, int count) throws IOException, JSONException {
        // Always writes Army1.json, whatever count is passed.
        try (FileOutputStream out = context.openFileOutput("Army1.json", Context.MODE_PRIVATE)) {
            out.write(army.toJSON().toString().getBytes());
        }
        // Uses commit rather than apply, so the count is stored before the caller goes on.
        MainActivity.records.edit().putInt("CRUSADER_ARMIES", count).commit();
    }

    /**
     * A soldier standing at x, 100, put on the map.
     */
    static SoldierBase soldier(SoldierBase.SOLDIER_TYPE type, SubSoldierType subType, boolean user, float x, CoordinateMap<SoldierBase> map) {
        SoldierBase soldier = Company.createSoldier(type, subType);
        soldier.setUserArmy(user);
        SoldierBase.assignAnimation(soldier, !user, SoldierBase.ANIMATION_STATE.STANDING);
        soldier.setX(x);
        soldier.setY(100);
        // The position is set first because the map key comes from the mappable coordinates.
        map.put(soldier, soldier.getMappableX(), soldier.getMappableY());
        return soldier;
    }
}

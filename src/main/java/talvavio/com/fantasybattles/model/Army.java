/*
 * Models one side's army: a list of regular companies plus an honour guard company that the army
 * commander leads. An army is built at random for a race (ten companies, a commander and five
 * guards), restored from JSON, or started empty with only a commander, and toJSON writes it back
 * in the form the JSON constructor reads. During a battle, update passes the shared map, death
 * queue and projectile list to every company in turn, and the callback helpers visit soldiers,
 * companies or commanders. Companies are also addressed by a logical number: 0 is the honour guard
 * and 1 to n are the regular companies. After a campaign battle, reinitalizeAfterCampaignBattle
 * revives the commanders and removes the dead.
 */
package talvavio.com.fantasybattles.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvavio.com.fantasybattles.Utils;

public class Army implements Serializable {

    /**
     * Regular companies only, without the honour guard. Logical company numbers 1 to size map to
     * list indexes 0 to size-1.
     */
    private List<Company> armyComapanies = new ArrayList<>();
    public String armyName;
    /**
     * The constructors, createArmyCommander and emptyArmy put this soldier first in
     * honurGuardCompany and make it that company's commander. setArmyCommander changes only this
     * field.
     */
    private SoldierBase armyCommander;
    /**
     * May be null after the name-only constructor or a JSON load without "honour_company".
     * getArmySize, getArmySizeAlive, update, getWholeArmy and the honour guard callbacks all
     * dereference it, so it must be set before they are called.
     */
    private Company honurGuardCompany;
    /**
     * Written and read under the "army_file_num" key. A JSON object without that key gives 0.
     */
    private short armyFileNum;

    /**
     * Pool from which emptyArmy draws a name at random.
     */
    public static final List<String> ARMY_NAMES = new ArrayList<>();
    static {
        ARMY_NAMES.add("The Death Patrol");
        ARMY_NAMES.add("The Ravagers");
        ARMY_NAMES.add("The Repears");
        ARMY_NAMES.add("The Bonehunters");
        ARMY_NAMES.add("The Blood Battalion");
        ARMY_NAMES.add("The White Wardens");
        ARMY_NAMES.add("The Hollow Host");
        ARMY_NAMES.add("The Black Company");
        ARMY_NAMES.add("The White Company");
        ARMY_NAMES.add("The Forsaken Battalion");
        ARMY_NAMES.add("Death's Angels");
        ARMY_NAMES.add("The Doomed Ones");
        ARMY_NAMES.add("The Crimsom Cloud");
        ARMY_NAMES.add("The Iron Legion");
        ARMY_NAMES.add("The Hounds");
    }

    /**
     * Sets only the name: the company list is empty and the commander and honour guard stay null
     * until a caller fills them, as emptyArmy does.
     */
    public Army(String armyName){
        this.armyName = armyName;
    }


    /**
     * A null type is replaced by a random race from ARMY_TYPES. The army gets ten companies of
     * that race, and its honour guard holds six soldiers: the commander plus five rolled guards.
     */
    public Army(String armyName, ARMY_TYPES army_types){
        if(army_types == null) army_types = ARMY_TYPES.values()[Utils.random(0, ARMY_TYPES.values().length - 1)];
        this.armyName = armyName;
        for(int i = 0; i < 10; i++){
            armyComapanies.add(new Company(army_types));
        }
        List<SoldierBase> honurGuard = new ArrayList<>();
        // The commander is created and added before the guards, so it is the first soldier in the
        // honour guard list.
        armyCommander = createCommander(army_types);
        honurGuard.add(armyCommander);
        for(int i = 0; i < 5; i++){
            honurGuard.add(createHonourGuard(army_types));
        }
        honurGuardCompany = new Company(armyCommander, honurGuard);
    }

    public enum ARMY_TYPES{
        HUMAN,
        ORC,
        UNDEAD,
        ELF,
    }

    /**
     * Reads what toJSON writes. "army_name" and "companies" are required, and getString or
     * getJSONArray throws JSONException when either is missing. The commander is not stored
     * separately: it is taken from the honour company's commander, and it stays null when that
     * company is absent.
     */
    public Army(JSONObject json) throws JSONException {
        this.armyName = json.getString("army_name");
        armyFileNum = (short) json.optInt("army_file_num", 0);
        this.armyComapanies = Company.fromJSON(json.getJSONArray("companies"));
        Company honourGuard = json.has("honour_company") ? Company.fromJSON(json.getJSONObject("honour_company")) : null;
        this.honurGuardCompany = honourGuard;
        this.armyCommander = this.honurGuardCompany == null ? null : this.honurGuardCompany.getCompanyCommander();
    }

    /**
     * A null name is written as an empty string. putOpt skips a null value, so an army without an
     * honour guard gets no "honour_company" key, and the JSON constructor reads that back as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("army_name", this.armyName != null ? this.armyName :"");
        jsonObject.put("army_file_num", this.armyFileNum);
        JSONArray companies = new JSONArray();
        for(Company company : armyComapanies){
            companies.put(company.toJSON());
        }
        jsonObject.put("companies", companies);
        jsonObject.putOpt("honour_company", this.honurGuardCompany == null ? null : this.honurGuardCompany.toJSON());
        return jsonObject;
    }

    /**
     * Replaces the whole honour guard with a new company holding only the given commander, so any
     * earlier guards are dropped.
     */
    public void createArmyCommander(SoldierBase commander){
        this.armyCommander = commander;
        List<SoldierBase> honurGuard = new ArrayList<>();
        honurGuard.add(this.armyCommander);
        honurGuardCompany = new Company(armyCommander, honurGuard);
    }

    private static SoldierBase createCommander(ARMY_TYPES army_type){
        // Math.random() * 2 truncates to 0 or 1, and the increment makes it 1 or 2, each with
        // about even odds. A roll of 1 picks the first unit in each case and 2 picks the second.
        // For UNDEAD and ELF both branches give the same unit.
        byte roll = (byte) (Math.random() * 2);
        roll++;
        switch (army_type){
            case HUMAN:
                if(roll == 1){
                    //make general
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.HUMAN_GENERAL);
                }
                return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MAGE, MageBase.MAGE_TYPES.HUMAN_ARCHMAGE);
            case ORC:
                if(roll == 1){
                    //make chief
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ORC_CHIEF);
                }
                return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.ORC_WARG);
            case UNDEAD:
                if(roll == 1){
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.UNDEAD_VAMPIRE_LORD);
                }
                return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.UNDEAD_VAMPIRE_LORD);
            case ELF:
                if(roll == 1){
                    //make Lord
                    return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ELF_LORD);
                }
                return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.ELF_LORD);
        }
        // Reached only when the type matches none of the four cases.
        return null;
    }

    // Rolls a soldier type, then a random unit of that type for the race; any type other than range or cav gives melee
    private static SoldierBase createHonourGuard(ARMY_TYPES army_type){
        // Math.random() times the number of soldier types truncates to 0 to n-1, and the increment
        // makes it 1 to n. roll - 1 then indexes values(). With four types, for example, a draw of
        // 0.5 gives 2.0, then 2, then roll 3, then values()[2].
        byte roll = (byte) (Math.random() * SoldierBase.SOLDIER_TYPE.values().length);
        roll++;
        switch (army_type){
            case HUMAN:
                switch (SoldierBase.SOLDIER_TYPE.values()[roll - 1]){

                    default:
                        // The same roll picks a unit: the collection is copied into an ArrayList
                        // so it can be indexed by position, in the collection's iteration order.
                        // An empty collection would make get(-1) throw.
                        byte rollForSoldier = (byte) (Math.random() * MeleeBase.HUMAN_MELEE_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<>(MeleeBase.HUMAN_MELEE_TYPES).get(rollForSoldier - 1));
                    case RANGE:
                        rollForSoldier = (byte) (Math.random() * RangeBase.HUMAN_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<>(RangeBase.HUMAN_TYPES).get(rollForSoldier - 1));
                    case CAV:
                        rollForSoldier = (byte) (Math.random() * CavBase.HUMAN_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<>(CavBase.HUMAN_TYPES).get(rollForSoldier - 1));
                }
            case ORC:
                switch (SoldierBase.SOLDIER_TYPE.values()[roll - 1]){

                    default:
                        byte rollForSoldier = (byte) (Math.random() * MeleeBase.ORC_MELEE_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<>(MeleeBase.ORC_MELEE_TYPES).get(rollForSoldier - 1));
                    case RANGE:
                        rollForSoldier = (byte) (Math.random() * RangeBase.ORC_RANGE_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<>(RangeBase.ORC_RANGE_TYPES).get(rollForSoldier - 1));
                    case CAV:
                        rollForSoldier = (byte) (Math.random() * CavBase.ORC_CAV_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<>(CavBase.ORC_CAV_TYPES).get(rollForSoldier - 1));
                }
            case UNDEAD:
                switch (SoldierBase.SOLDIER_TYPE.values()[roll - 1]){

                    default:
                        byte rollForSoldier = (byte) (Math.random() * MeleeBase.UNDED_MELEE_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<>(MeleeBase.UNDED_MELEE_TYPES).get(rollForSoldier - 1));
                    case RANGE:
                        rollForSoldier = (byte) (Math.random() * RangeBase.UNDEAD_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<>(RangeBase.UNDEAD_TYPES).get(rollForSoldier - 1));
                    case CAV:
                        rollForSoldier = (byte) (Math.random() * CavBase.UNDEAD_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<>(CavBase.UNDEAD_TYPES).get(rollForSoldier - 1));
                }
            case ELF:
                switch (SoldierBase.SOLDIER_TYPE.values()[roll - 1]){

                    default:
                        byte rollForSoldier = (byte) (Math.random() * MeleeBase.ELF_MELEE_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, new ArrayList<>(MeleeBase.ELF_MELEE_TYPES).get(rollForSoldier - 1));
                    case RANGE:
                        rollForSoldier = (byte) (Math.random() * RangeBase.ELF_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, new ArrayList<>(RangeBase.ELF_TYPES).get(rollForSoldier - 1));
                    case CAV:
                        rollForSoldier = (byte) (Math.random() * CavBase.ELF_TYPES.size());
                        rollForSoldier++;
                        return Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, new ArrayList<>(CavBase.ELF_TYPES).get(rollForSoldier - 1));
                }
        }
        // Reached only when the type matches none of the four cases.
        return null;
    }

    public void setArmyFileNum(short fileNum){
        this.armyFileNum = fileNum;
    }

    /**
     * Counts every soldier, dead or alive, as Company.getSize reports it, and adds the honour
     * guard.
     */
    public int getArmySize(){
        int soldiers = 0;
        for(Company company : armyComapanies){
            soldiers += company.getSize();
        }
        return soldiers + honurGuardCompany.getSize();
    }

    /**
     * Counts only soldiers whose dead flag is false, across the regular companies and the honour
     * guard.
     */
    public int getArmySizeAlive(){
        int soldiers = 0;
        for(Company company : armyComapanies){
            for(SoldierBase base : company.getCompanySoldiers()){
                if(!base.dead){
                    soldiers++;
                }
            }
        }
        for(SoldierBase b : honurGuardCompany.getCompanySoldiers()){
            if(!b.dead){
                soldiers++;
            }
        }
        return soldiers;
    }

    public SoldierBase getArmyCommander() {
        return armyCommander;
    }

    public List<Company> getArmyComapanies(){
        return this.armyComapanies;
    }

    /**
     * The honour guard is visited first, then each company's soldiers in list order.
     */
    public void forEverySoldierExecute(SoldierCallback callback){
        forEveryHonourGuardExecute(callback);
        for(Company company : armyComapanies){
            for(SoldierBase base : company.getCompanySoldiers()){
                callback.execute(base);
            }
        }
    }

    public void forEveryCompanyExecute(CompanyCallback callback){
        for(Company company : armyComapanies){
            callback.execute(company);
        }
    }

    /**
     * Unlike getArmySize, this leaves out the honour guard.
     */
    public int getSoldiersInCompanies(){
        int soldiers = 0;
        for(Company company : armyComapanies){
            soldiers += company.getSize();
        }
        return soldiers;
    }

    /**
     * Visits the army commander, then each company commander in list order, skipping nulls. Honour
     * guard members other than the army commander are not visited.
     */
    public void forEveryCommanderExecute(SoldierCallback callback){
        if(getArmyCommander() != null)
            callback.execute(getArmyCommander());
        for(Company company : armyComapanies) {
            if(company.getCompanyCommander() != null)
                callback.execute(company.getCompanyCommander());
        }
    }

    /**
     * Compares by identity. Regular companies are checked first, then the army commander, which
     * maps to the honour guard. A null commander matches the first company whose commander is
     * null. Returns null when nothing matches.
     */
    public static Company getCommanderCompany(SoldierBase commander, Army army)
    {
        for(Company company : army.armyComapanies) {
            if(commander == company.getCompanyCommander()) return company;
        }
        if(commander == army.armyCommander)
            return army.getHonurGuardCompany();
        return null;
    }

    /**
     * Compares by identity and searches the army commander and the regular companies' soldiers.
     * Honour guard members other than the commander are not searched, so this returns false for
     * them.
     */
    public static boolean armyContainsSoldier(SoldierBase which, Army army)
    {
        if(which == army.armyCommander) return true;
        for(Company company : army.armyComapanies) {
            for(SoldierBase base : company.getCompanySoldiers())
            {
                if(which == base) return true;
            }
        }
        return false;
    }

    /**
     * The companies update in list order and the honour guard updates last. All of them share the
     * same map, death queue and projectile list.
     */
    public void update(boolean allowRespawn, final CoordinateMap<SoldierBase> map, int mapWidth, int mapHeight, Army enemy,
                final List<DeathUnit> deathQueue, List<RangeProjectile> projectiles){
        for(Company company : armyComapanies) {
            company.update(allowRespawn, map, mapWidth, mapHeight, enemy, deathQueue, projectiles);
        }
        honurGuardCompany.update(allowRespawn, map, mapWidth, mapHeight, enemy, deathQueue, projectiles);
    }

    public void forEveryHonourGuardExecute(SoldierCallback callback) {
        for(SoldierBase honourSoldier : honurGuardCompany.getCompanySoldiers()){
            callback.execute(honourSoldier);
        }
    }

    /**
     * With ten companies this returns 11, matching the numbers 0 to 10 that getLogicalCompany
     * accepts.
     */
    public int getLogicalCompanyNumber(){
        return armyComapanies.size() + 1; //the companies and the honour guard
    }

    public Company getHonurGuardCompany() {
        return honurGuardCompany;
    }

    /**
     * Builds a new list on each call: company soldiers first, then the honour guard.
     * forEverySoldierExecute uses the opposite order.
     */
    public List<SoldierBase> getWholeArmy() {
        List<SoldierBase> soldierBaseList = new ArrayList<>();
        for(Company company : armyComapanies){
            soldierBaseList.addAll(company.getCompanySoldiers());
        }
        soldierBaseList.addAll(honurGuardCompany.getCompanySoldiers());
        return soldierBaseList;
    }

    /**
     * Number 3, for example, returns armyComapanies.get(2). A number outside 0 to size makes
     * List.get throw IndexOutOfBoundsException.
     */
    public Company getLogicalCompany(int num){
        if(num == 0) return honurGuardCompany;
        return armyComapanies.get(num - 1);
    }

    /**
     * The inverse of getLogicalCompany, comparing companies by identity.
     */
    public int getLogicalArmyCompanyNum(Company company){
        if(company == honurGuardCompany) return 0;
        for(int i = 0; i < armyComapanies.size(); i++){
            if(company == armyComapanies.get(i)) return i + 1;
        }
        return -1; //not part of this army
    }

    /**
     * Has no regular companies, so getLogicalCompanyNumber returns 1. The name is random and the
     * honour guard holds only the commander.
     */
    public static Army emptyArmy(ARMY_TYPES type){
        Army army = new Army(ARMY_NAMES.get(Utils.random(0, ARMY_NAMES.size() - 1)));
        army.armyCommander = createCommander(type);
        List<SoldierBase> guard = new ArrayList<>();
        guard.add(army.armyCommander);
        army.honurGuardCompany = new Company(army.armyCommander, guard);
        return army;
    }

    /**
     * Commanders are revived first, so the removal loops below keep them in their lists. Each
     * company is also reset to HOLD.
     */
    public void reinitalizeAfterCampaignBattle() {
        forEveryCommanderExecute(new SoldierCallback() {
            @Override
            public void execute(SoldierBase base) {
                base.dead = false;
            }
        });
        for(Company companies : getArmyComapanies()){
            companies.setCurrentOrder(Company.CompanyOrder.HOLD);
            // Iterator.remove deletes from the list that getCompanySoldiers returns. Removing
            // inside a for-each loop would throw ConcurrentModificationException.
            Iterator<SoldierBase> soldierBaseIterator = companies.getCompanySoldiers().iterator();
            while (soldierBaseIterator.hasNext()){
                SoldierBase soldier = soldierBaseIterator.next();
                if(soldier.dead) soldierBaseIterator.remove();
            }
        }
        // The honour guard gets the same treatment as the regular companies: order reset to HOLD
        // and dead soldiers removed. Its commander was revived above, so it stays.
        Iterator<SoldierBase> soldierBaseIterator = honurGuardCompany.getCompanySoldiers().iterator();
        honurGuardCompany.setCurrentOrder(Company.CompanyOrder.HOLD);
        while (soldierBaseIterator.hasNext()){
            SoldierBase soldier = soldierBaseIterator.next();
            if(soldier.dead) soldierBaseIterator.remove();
        }
    }

    /**
     * Builds a full ten-company army, then trims the list in place. The honour guard is left
     * untouched, and a companiesNum of 0 leaves no regular companies.
     */
    public static Army buildArmyOfSize(String armyName, ARMY_TYPES type, int companiesNum){
        Army army = new Army(armyName, type);
        List<Company> companyList = army.getArmyComapanies();
        // Removes from the highest index down so the indexes still to be removed stay valid. The
        // loop leaves companiesNum companies: 5 removes indexes 9 to 5 and keeps 0 to 4. A
        // value of 10 or more removes nothing.
        for(int i = 9; i >= companiesNum; i--){
            companyList.remove(i);
        }
        return army;
    }

    /**
     * Only the field changes. The honour guard company and its commander stay as they were, unlike
     * with createArmyCommander.
     */
    public void setArmyCommander(SoldierBase commander){
        this.armyCommander = commander;
    }
}

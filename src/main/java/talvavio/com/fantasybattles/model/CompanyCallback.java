package talvavio.com.fantasybattles.model;

/**
 * A single-method callback run on one company.
 */
public interface CompanyCallback {
    void execute(Company company);
}

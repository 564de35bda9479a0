/*
 * Serializable callback that carries out a given Company.CompanyOrder.
 */
package talvavio.com.fantasybattles.model;

import java.io.Serializable;

public interface OrderCallback extends Serializable {
    void execute(Company.CompanyOrder order);
}

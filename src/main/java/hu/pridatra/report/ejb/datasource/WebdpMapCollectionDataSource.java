package hu.pridatra.report.ejb.datasource;

import java.util.Collection;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * Map gyűjtemény adatforrás, amely a végére érve automatikusan visszaáll az elejére (moveFirst()).
 */
public class WebdpMapCollectionDataSource extends JRMapCollectionDataSource {

    public WebdpMapCollectionDataSource(Collection<Map<String, ?>> col) {
        super(col);
    }

    @Override
    public boolean next() {
        boolean result = super.next();
        // ha elértünk az utolsóhoz, új menetet kell kezdeni a gyűjteményen
        if (!result) {
            moveFirst();
        }
        
        return result;
    }   
}

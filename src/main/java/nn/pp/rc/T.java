package nn.pp.rc;

import java.io.InputStream;
import java.util.Properties;

/**
 * Message catalog lookup (gettext style): __(key) gives the translation from the loaded catalog,
 * or the key itself when no catalog is loaded or it has no entry. A catalog is the properties
 * resource /nn/pp/rc/lang/LANG.properties.
 */
public class T
{
    /**
     * null means no catalog is loaded, and __ then returns every key unchanged.
     */
    private static Properties catalog = null;

    public static String __(String key)
    {
        // A null key comes back as null instead of throwing.
        if (catalog == null || key == null)
            return key;
        return catalog.getProperty(key, key);
    }

    public static void loadCatalog(String lang)
    {
        Properties p = new Properties();
        try
        {
            InputStream in = T.class.getResourceAsStream("/nn/pp/rc/lang/" + lang + ".properties");
            // A missing catalog for lang clears any catalog loaded earlier, so lookups fall back
            // to the keys.
            if (in == null)
            {
                catalog = null;
                return;
            }
            p.load(in);
            in.close();
            // Assigned only after a full load, so lookups never see a partly filled catalog.
            catalog = p;
        }
        catch (Exception e)
        {
            // Any load error drops the catalog entirely.
            catalog = null;
        }
    }
}

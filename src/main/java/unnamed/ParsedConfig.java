/*
 * Holds url, data, version and token strings, built either directly or by parsing key=value text
 * lines.
 */
package unnamed;

import java.util.Scanner;

public class ParsedConfig {

    public String url;
    public String data;
    public String token;
    public String version;

    public ParsedConfig(String url, String data, String version) {
        this.url = url;
        this.data = data;
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Lines starting with url=, version= or data= set that field to the trimmed remainder, e.g.
     * "version= 2 " gives "2". Other lines are skipped, a repeated key keeps its last value, and
     * missing keys and token stay null.
     */
    public ParsedConfig(char[] config) {
        Scanner sc = new Scanner(new String(config));
        String line;
        while (sc.hasNextLine()) {
            line = sc.nextLine();
            if (line.startsWith("url=")) {
                url = line.substring(4).trim();
            } else if (line.startsWith("version=")) {
                version = line.substring(8).trim();
            } else if (line.startsWith("data=")) {
                data = line.substring(5).trim();
            }
        }
        sc.close();
    }
}

/*
 * Backs rules up to, and restores them from, JSON files in a public external-storage folder, going
 * through RuleDao. A file holds an object whose "rules" array lists each rule as a string
 * containing that rule's Gson JSON, so export wraps every Rule twice and import unwraps it the
 * same way. Import replaces all stored rules. Export writes every stored rule to one named file.
 */
package com.sydalio;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import com.sydalio.database.DbHelper;
import com.sydalio.database.dao.RuleDao;
import com.sydalio.model.rule.Rule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports rules from a json file into the database and exports them back to json files.
 */
public class RuleStore {

    private Context context;

    private final String rulesName = "rules";

    private RuleDao ruleRepository;

    public RuleStore(Context context) {
        this.context = context;
        this.ruleRepository = new RuleDao(new DbHelper(context));
    }

    /**
     * For Import
     */
    private void loadRule(JSONArray rulesArray, int index) throws JSONException {
        // The cast requires each array element to be a string; a nested JSON object here fails
        // with a ClassCastException.
        String ruleStr = (String) rulesArray.get(index);
        Gson mapper = new Gson();
        Rule rule = mapper.fromJson(ruleStr, Rule.class);
        ruleRepository.saveRule(rule);
    }

    /**
     * For Export
     */
    private void saveRule(JSONArray rulesArray, Rule rule) {
        Gson mapper = new Gson();
        // The rule's JSON is added as a string element rather than a nested object, which is the
        // form loadRule expects.
        rulesArray.put(mapper.toJson(rule));
    }

    private boolean isNoFiles(File[] files) {
        return null == files;
    }

    /**
     * Creates the folder on demand and throws IllegalAccessException with a localized message if
     * that fails; for example, "backup" becomes backup.json inside that folder.
     */
    private File getRuleFile(String fileName) throws IllegalAccessException {
        File dir = this.getRuleDir();

        if (!dir.exists()) {
            boolean created = dir.mkdirs();
            if (!created) {
                throw new IllegalAccessException(context.getString(R.string.error_create_folder));
            }
        }

        return new File(dir, fileName + ".json");
    }

    private void loadFile(File file) throws IOException, JSONException {
        String rulesJson = readFile(file);
        parseRules(rulesJson);
    }

    private String readFile(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            FileChannel fc = stream.getChannel();
            // Maps the whole file and decodes it with the platform default charset, so a file
            // written in another charset may read differently; the stream is closed in the finally
            // block either way.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(bb).toString();
        } finally {
            stream.close();
        }
    }

    /**
     * Deletes rules one at a time by id; an empty table does nothing.
     */
    private void clearRules() {
        List<Rule> existingRules = ruleRepository.findAll();
        for (Rule rule : existingRules) {
            ruleRepository.deleteById(rule.getId());
        }
    }

    private void parseRules(String rulesJson) throws JSONException {
        JSONObject jObject = new JSONObject(rulesJson);
        // getJSONArray throws JSONException when the key is missing or does not hold an array.
        JSONArray rulesArray = jObject.getJSONArray(rulesName);

        for (int i = 0; i < rulesArray.length(); i++) {
            loadRule(rulesArray, i);
        }
    }

    /**
     * With no stored rules this yields {"rules":[]}.
     */
    private String serializeRules() throws JSONException {
        JSONObject rules = new JSONObject();
        JSONArray rulesArray = new JSONArray();

        List<Rule> all = ruleRepository.findAll();
        for (Rule rule : all) {
            saveRule(rulesArray, rule);
        }

        rules.put(rulesName, rulesArray);
        return rules.toString();
    }

    private File getRuleDir() {
        File root = Environment.getExternalStoragePublicDirectory("SydaLio");
        return new File(root, "");
    }

    private ArrayList<File> newFileList() {
        return new ArrayList<>();
    }

    //public methods
    public List<File> listRuleFiles() {
        // listFiles returns null when the folder is missing or unreadable, which becomes an empty
        // ArrayList; otherwise the result is a fixed-size list backed by the array.
        File[] files = getRuleDir().listFiles();
        if (isNoFiles(files)) return newFileList();
        return Arrays.asList(files);
    }

    public void importFile(File file) throws IOException, JSONException {
        // The rules array is read first, so a file that is not json or has none keeps the rules.
        new JSONObject(readFile(file)).getJSONArray(rulesName);
        // If a later element fails to parse or save, the rules are already cleared and only the
        // elements before it remain stored.
        clearRules();
        loadFile(file);
    }

    public void exportRules(String fileName) throws IOException, IllegalAccessException, JSONException {
        File file = getRuleFile(fileName);
        // The file is replaced; the writer is closed even if serializing fails.
        FileWriter writer = new FileWriter(file);

        try {
            String rulesJson = serializeRules();
            writer.write(rulesJson);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    public String getDirPath() {
        return getRuleDir().getPath();
    }
}

/*
 * Stand-in for the identity manager's database interface (psman.dbi.DBI). The tables live in
 * memory and are written to one file (Java serialization) after each insert or update; the
 * JDBC-style settings are accepted and not used. Before Init has written the file, every select
 * throws.
 */
package psman.dbi;

import idman.dbi.P3PMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import psman.data.Category;
import psman.data.Certificate;
import psman.data.Chain;
import psman.data.Configuration;
import psman.data.DataField;
import psman.data.Pseudonym;
import psman.data.PseudonymType;
import psman.data.PublicKey;
import psman.data.Role;
import psman.data.Rule;
import psman.data.SecretKey;
import psman.data.TPartner;
import psman.data.Transaction;
import psman.data.Type;

public class DBI {

    /** All tables of one store. */
    static class Store implements Serializable {
        int lastID = 0;
        List<Type> types = new ArrayList<>();
        Map<Integer, List<String>> partnerTypes = new HashMap<>();
        List<TPartner> partners = new ArrayList<>();
        List<PseudonymType> pseudonymTypes = new ArrayList<>();
        Map<Integer, List<PseudonymType>> pseudonymTypeLinks = new HashMap<>();
        List<Pseudonym> pseudonyms = new ArrayList<>();
        Map<String, PublicKey> publicKeys = new LinkedHashMap<>();
        Map<String, SecretKey> secretKeys = new LinkedHashMap<>();
        Map<String, Certificate> certificates = new LinkedHashMap<>();
        Map<String, String> certificateIssuer = new HashMap<>();
        Map<String, List<String>> keyCertificates = new HashMap<>();
        Map<String, Configuration> configurations = new LinkedHashMap<>();
        List<Chain> chains = new ArrayList<>();
        List<Rule> rules = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
        List<DataField> dataFields = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Transaction> transactions = new ArrayList<>();
        Map<Integer, List<DataField>> transactionData = new HashMap<>();
    }

    private final File file;
    private Store store;

    /** Opens the store kept in file; it stays unusable until the file exists. */
    public DBI(File file) throws IOException, ClassNotFoundException {
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                store = (Store)in.readObject();
            }
        }
    }

    /** Replaces the content with empty tables plus the given pseudonym types and categories. */
    public synchronized void initialize(String[] pseudonymTypes, String[] categories)
            throws IOException {
        store = new Store();
        for (String name : pseudonymTypes) {
            PseudonymType t = new PseudonymType(name);
            t.setID(++store.lastID);
            store.pseudonymTypes.add(t);
        }
        for (int i = 0; i < categories.length; i++)
            store.categories.add(new Category(i + 1, categories[i]));
        write();
    }

    private Store store() throws IOException {
        if (store == null) throw new IOException("Database " + file + " is not initialized.");
        return store;
    }

    private void write() throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        if (file.getAbsoluteFile().getParentFile() != null)
            file.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(store);
        }
        if (!tmp.renameTo(file)) throw new IOException("Could not write " + file);
    }

    private static String hex(byte[] id) { return HexFormat.of().formatHex(id); }

    private static <T> List<T> filter(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (p.test(t)) out.add(t);
        return out;
    }

    private static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    // --- types and partners ---

    public synchronized Type selectType(String name) throws IOException {
        return first(store().types, t -> t.getName().equals(name));
    }

    public synchronized void insert(Type t) throws IOException {
        store().types.add(t);
        write();
    }

    public synchronized void insert(TPartner tp) throws IOException {
        tp.setID(++store().lastID);
        store.partners.add(tp);
        write();
    }

    public synchronized void insert(TPartner tp, Type[] types) throws IOException {
        List<String> names = store().partnerTypes.computeIfAbsent(tp.getID(), k -> new ArrayList<>());
        for (Type t : types) names.add(t.getName());
        write();
    }

    public synchronized TPartner[] selectTPartner(Type type) throws IOException {
        return filter(store().partners, tp -> store.partnerTypes
            .getOrDefault(tp.getID(), List.of()).contains(type.getName())).toArray(new TPartner[0]);
    }

    public synchronized TPartner[] selectTPartner() throws IOException {
        return store().partners.toArray(new TPartner[0]);
    }

    public synchronized TPartner selectTPartner(int id) throws IOException {
        return first(store().partners, tp -> tp.getID() == id);
    }

    // --- pseudonyms ---

    public synchronized PseudonymType selectPseudonymType(String name) throws IOException {
        return first(store().pseudonymTypes, t -> t.getName().equals(name));
    }

    public synchronized PseudonymType[] selectPseudonymType(Pseudonym p) throws IOException {
        return store().pseudonymTypeLinks.getOrDefault(p.getID(), List.of())
            .toArray(new PseudonymType[0]);
    }

    public synchronized void insert(Pseudonym p) throws IOException {
        p.setID(++store().lastID);
        store.pseudonyms.add(p);
        write();
    }

    public synchronized void insert(Pseudonym p, PseudonymType[] types) throws IOException {
        store().pseudonymTypeLinks.computeIfAbsent(p.getID(), k -> new ArrayList<>())
            .addAll(Arrays.asList(types));
        write();
    }

    public synchronized Pseudonym[] selectPseudonym() throws IOException {
        return store().pseudonyms.toArray(new Pseudonym[0]);
    }

    public synchronized Pseudonym selectPseudonym(int id) throws IOException {
        return first(store().pseudonyms, p -> p.getID() == id);
    }

    public synchronized Pseudonym[] selectPseudonym(PseudonymType t) throws IOException {
        return filter(store().pseudonyms, p -> store.pseudonymTypeLinks
            .getOrDefault(p.getID(), List.of()).stream().anyMatch(x -> x.getID() == t.getID()))
            .toArray(new Pseudonym[0]);
    }

    /** The pseudonyms used in a role, in the order of their first transaction. */
    public synchronized Pseudonym[] selectPseudonym(Role r) throws IOException {
        return used(filter(store().transactions, t -> t.getRole() != null && t.getRole().getID() == r.getID()));
    }

    /** The pseudonyms used in a role with a partner. */
    public synchronized Pseudonym[] selectPseudonym(Role r, TPartner tp) throws IOException {
        return used(filter(store().transactions,
            t -> t.getRole() != null && t.getRole().getID() == r.getID()
            && t.getPartner().equals(tp)));
    }

    private static Pseudonym[] used(List<Transaction> transactions) {
        List<Pseudonym> out = new ArrayList<>();
        for (Transaction t : transactions)
            if (out.stream().noneMatch(p -> p.getID() == t.getPseudonym().getID()))
                out.add(t.getPseudonym());
        return out.toArray(new Pseudonym[0]);
    }

    // --- keys and certificates ---

    public synchronized void insert(PublicKey k) throws IOException {
        store().publicKeys.put(hex(k.getID()), k);
        write();
    }

    public synchronized void insert(SecretKey k) throws IOException {
        store().secretKeys.put(hex(k.getID()), k);
        write();
    }

    public synchronized PublicKey selectPublicKey(byte[] keyId) throws IOException {
        return store().publicKeys.get(hex(keyId));
    }

    public synchronized void insert(Certificate c) throws IOException {
        store().certificates.put(hex(c.getID()), c);
        write();
    }

    /** Links certificates to the key that they certify. */
    public synchronized void insert(PublicKey k, Certificate[] certs) throws IOException {
        List<String> ids = store().keyCertificates.computeIfAbsent(hex(k.getID()),
                                                                   x -> new ArrayList<>());
        for (Certificate c : certs)
            if (c != null && !ids.contains(hex(c.getID()))) ids.add(hex(c.getID()));
        write();
    }

    /** Links a certificate to the key that issued it. */
    public synchronized void insert(Certificate c, PublicKey issuerKey) throws IOException {
        store().certificateIssuer.put(hex(c.getID()), hex(issuerKey.getID()));
        write();
    }

    public synchronized Certificate selectCertificate(byte[] certificateId) throws IOException {
        return store().certificates.get(hex(certificateId));
    }

    /** issuedByKey: the certificates issued with key, else the certificates for key. */
    public synchronized Certificate[] selectCertificate(PublicKey key, boolean issuedByKey)
            throws IOException {
        String k = hex(key.getID());
        List<Certificate> out = new ArrayList<>();
        if (issuedByKey) {
            for (Map.Entry<String, String> e : store().certificateIssuer.entrySet())
                if (e.getValue().equals(k)) out.add(store.certificates.get(e.getKey()));
        } else {
            for (String id : store().keyCertificates.getOrDefault(k, List.of()))
                out.add(store.certificates.get(id));
        }
        out.removeIf(c -> c == null);
        return out.toArray(new Certificate[0]);
    }

    // --- configuration and rules ---

    /** An entry with the same id is replaced. */
    public synchronized void insert(Configuration c) throws IOException {
        store().configurations.put(c.getID(), c);
        write();
    }

    public synchronized Configuration[] selectConfiguration() throws IOException {
        return store().configurations.values().toArray(new Configuration[0]);
    }

    public synchronized void insert(Chain c) throws IOException {
        c.setID(++store().lastID);
        store.chains.add(c);
        write();
    }

    /** Removes a chain with its rules. */
    public synchronized void delete(Chain c) throws IOException {
        store().chains.removeIf(x -> x.getID() == c.getID());
        store.rules.removeIf(r -> r.getChain().getID() == c.getID());
        write();
    }

    public synchronized Chain[] selectChain() throws IOException {
        return store().chains.toArray(new Chain[0]);
    }

    public synchronized void insert(Rule r) throws IOException {
        store().rules.add(r);
        write();
    }

    public synchronized Rule selectRule(int chainId, int rank) throws IOException {
        return first(store().rules, r -> r.getChain().getID() == chainId && r.getRank() == rank);
    }

    // --- roles, transactions and data ---

    public synchronized void insert(Role r) throws IOException {
        r.setID(++store().lastID);
        store.roles.add(r);
        write();
    }

    public synchronized Role[] selectRole() throws IOException {
        return store().roles.toArray(new Role[0]);
    }

    public synchronized Role selectRole(int id) throws IOException {
        return first(store().roles, r -> r.getID() == id);
    }

    public synchronized Role selectRole(String name) throws IOException {
        return first(store().roles, r -> r.getName().equals(name));
    }

    public synchronized void insert(DataField df) throws IOException {
        df.setID(++store().lastID);
        store.dataFields.add(df);
        write();
    }

    /** Replaces the stored field of the same ID. */
    public synchronized void update(DataField df) throws IOException {
        List<DataField> fields = store().dataFields;
        for (int i = 0; i < fields.size(); i++)
            if (fields.get(i).getID() == df.getID()) fields.set(i, df);
        for (List<DataField> sent : store.transactionData.values())
            sent.replaceAll(d -> d.getID() == df.getID() ? df : d);
        write();
    }

    /** The fields owned by tp; null gives the user's own data. */
    public synchronized DataField[] selectDataField(TPartner tp) throws IOException {
        return filter(store().dataFields, d -> tp == null ? d.getOwner() == null
                      : tp.equals(d.getOwner())).toArray(new DataField[0]);
    }

    public synchronized DataField[] selectDataField(String name) throws IOException {
        return filter(store().dataFields, d -> d.getName().equals(name)).toArray(new DataField[0]);
    }

    public synchronized DataField selectDataField(int id) throws IOException {
        return first(store().dataFields, d -> d.getID() == id);
    }

    public synchronized DataField[] selectDataField(Transaction t) throws IOException {
        return store().transactionData.getOrDefault(t.getID(), List.of())
            .toArray(new DataField[0]);
    }

    public synchronized Category[] selectCategory(DataField df) throws IOException {
        List<String> names = Arrays.asList(P3PMapper.getCategories(df.getName()));
        return filter(store().categories, c -> names.contains(c.getName()))
            .toArray(new Category[0]);
    }

    public synchronized void insert(Transaction t) throws IOException {
        t.setID(++store().lastID);
        store.transactions.add(t);
        write();
    }

    /** Replaces the stored transaction of the same ID. */
    public synchronized void update(Transaction t) throws IOException {
        store().transactions.replaceAll(x -> x.getID() == t.getID() ? t : x);
        write();
    }

    /** Records the data fields exchanged in a transaction. */
    public synchronized void insert(Transaction t, DataField[] data) throws IOException {
        store().transactionData.computeIfAbsent(t.getID(), k -> new ArrayList<>())
            .addAll(Arrays.asList(data));
        write();
    }

    public synchronized Transaction[] selectTransaction() throws IOException {
        return store().transactions.toArray(new Transaction[0]);
    }

    public synchronized Transaction selectTransaction(int id) throws IOException {
        return first(store().transactions, t -> t.getID() == id);
    }

    public synchronized Transaction[] selectTransaction(Pseudonym p) throws IOException {
        return filter(store().transactions, t -> t.getPseudonym() != null
            && t.getPseudonym().getID() == p.getID())
            .toArray(new Transaction[0]);
    }

    public synchronized Transaction[] selectTransaction(Role r) throws IOException {
        return filter(store().transactions, t -> t.getRole() != null
            && t.getRole().getID() == r.getID()).toArray(new Transaction[0]);
    }

    public synchronized Transaction[] selectTransaction(TPartner tp) throws IOException {
        return filter(store().transactions, t -> t.getPartner().equals(tp))
            .toArray(new Transaction[0]);
    }

    public synchronized Transaction[] selectTransaction(DataField df) throws IOException {
        return filter(store().transactions, t -> store.transactionData
            .getOrDefault(t.getID(), List.of()).contains(df)).toArray(new Transaction[0]);
    }
}

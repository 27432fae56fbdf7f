public class DemeureExample {
    public static void main(String[] args) {
        System.out.println(System.getProperty("java.class.path"));
        for (String a : args) System.out.println("ARG[" + a + "]");
    }
}

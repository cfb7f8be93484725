/*
 * Stand-in (stub) do programa de pagamentos PIX (pix.jar), que não está disponível aqui.
 * Mostra os argumentos recebidos (data inicial, data final e código da conta, ou nenhum) e
 * responde que nenhum pagamento foi feito: nunca dá uma cobrança como paga.
 * Construção: javac -d target/pix stubs/Pix.java && jar --create --file target/pix.jar --main-class Pix -C target/pix .
 */
public class Pix {

    public static void main(String[] args) {
        System.out.println("pix: argumentos " + String.join(" ", args));
        System.out.println("pix: nenhum pagamento feito");
    }
}

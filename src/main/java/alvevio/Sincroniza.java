/*
 * Encaminha cada comando recebido do Gestor ao método de mesmo nome da classe da tabela.
 * file é o arquivo de dados (ou a query de executaQuery); p3 e p4 são os parâmetros extras.
 * Um comando desconhecido apenas é informado.
 */
package alvevio;

import java.io.IOException;
import java.sql.SQLException;
import qrcode.Converter;
import qrcode.MasAcessQRcode;
import qrcode.QRcodeGabarito;
import qrcode.QRcodeMatricula;
import qrcode.RegPAgQRcode;

/**
 * Has no fields, so any instance is interchangeable and each call starts fresh; the only objects
 * involved are the handler instances each case creates.
 */
public class Sincroniza {

    /**
     * Declared void, so this is an ordinary method that shares the class name, not a constructor:
     * callers build a Sincroniza and then call it. Checked IOException and SQLException from a
     * handler are not caught here and go straight to the caller; only the chosen case runs.
     */
    public void Sincroniza(String file, String command, String p3, String p4) throws IOException, SQLException {
        // The switch matches command with String.equals, so matching is exact and case-sensitive:
        // "salvarcid10", or a name with a trailing space, reaches default. A null command throws
        // NullPointerException before any case is tried. Labels must be unique, so adding a
        // command that already exists will not compile.
        switch (command) {
            // Most tables follow this shape: a salvar case and a deletar case, each building a new
            // instance of the table class and passing only file. p3 and p4 are not forwarded here,
            // so these handlers must find everything they need in the data file.
            case "salvarAbcdeCab":
                new AbcdeCab().salvarAbcdeCab(file);
                // Each case ends in break. Without it control would fall through into the next
                // case and run, for example, deletarAbcdeCab on the same file right after a save.
                break;
            case "deletarAbcdeCab":
                new AbcdeCab().deletarAbcdeCab(file);
                break;
            case "salvarAbcdeDis":
                new AbcdeDis().salvarAbcdeDis(file);
                break;
            case "deletarAbcdeDis":
                new AbcdeDis().deletarAbcdeDis(file);
                break;
            case "salvarAbcdeEst":
                new AbcdeEst().salvarAbcdeEst(file);
                break;
            case "deletarAbcdeEst":
                new AbcdeEst().deletarAbcdeEst(file);
                break;
            case "salvarAbcdeGrp":
                new AbcdeGrp().salvarAbcdeGrp(file);
                break;
            case "deletarAbcdeGrp":
                new AbcdeGrp().deletarAbcdeGrp(file);
                break;
            case "salvarAbcdeNot":
                new AbcdeNot().salvarAbcdeNot(file);
                break;
            case "deletarAbcdeNot":
                new AbcdeNot().deletarAbcdeNot(file);
                break;
            case "salvarAbcdePrv":
                new AbcdePrv().salvarAbcdePrv(file);
                break;
            case "deletarAbcdePrv":
                new AbcdePrv().deletarAbcdePrv(file);
                break;
            case "salvarAcessos":
                new Acessos().salvarAcessos(file);
                break;
            case "deletarAcessos":
                new Acessos().deletarAcessos(file);
                break;
            case "salvarAlimDias":
                new AlimDias().salvarAlimDias(file);
                break;
            case "deletarAlimDias":
                new AlimDias().deletarAlimDias(file);
                break;
            case "salvarAlimOque":
                new AlimOque().salvarAlimOque(file);
                break;
            case "deletarAlimOque":
                new AlimOque().deletarAlimOque(file);
                break;
            case "salvarAlimPrec":
                new AlimPrec().salvarAlimPrec(file);
                break;
            case "deletarAlimPrec":
                new AlimPrec().deletarAlimPrec(file);
                break;
            case "salvarAlveVio":
                new AlveVio().salvarAlveVio(file);
                break;
            case "deletarAlveVio":
                new AlveVio().deletarAlveVio(file);
                break;
            case "salvarAnexoRec":
                new AnexoRec().salvarAnexoRec(file);
                break;
            case "deletarAnexoRec":
                new AnexoRec().deletarAnexoRec(file);
                break;
            case "salvarAssunto":
                new Assunto().salvarAssunto(file);
                break;
            case "deletarAssunto":
                new Assunto().deletarAssunto(file);
                break;
            case "salvarAulaProf":
                new AulaProf().salvarAulaProf(file);
                break;
            case "deletarAulaProf":
                new AulaProf().deletarAulaProf(file);
                break;
            case "salvarBabyCare":
                new BabyCare().salvarBabyCare(file);
                break;
            case "deletarBabyCare":
                new BabyCare().deletarBabyCare(file);
                break;
            case "salvarBibliot":
                new Bibliot().salvarBibliot(file);
                break;
            case "deletarBibliot":
                new Bibliot().deletarBibliot(file);
                break;
            case "salvarBolCabec":
                new BolCabec().salvarBolCabec(file);
                break;
            case "deletarBolCabec":
                new BolCabec().deletarBolCabec(file);
                break;
            case "salvarBolCalc":
                new BolCalc().salvarBolCalc(file);
                break;
            case "deletarBolCalc":
                new BolCalc().deletarBolCalc(file);
                break;
            case "salvarBolDiscs":
                new BolDiscs().salvarBolDiscs(file);
                break;
            case "deletarBolDiscs":
                new BolDiscs().deletarBolDiscs(file);
                break;
            case "salvarBolNotas":
                new BolNotas().salvarBolNotas(file);
                break;
            case "deletarBolNotas":
                new BolNotas().deletarBolNotas(file);
                break;
            case "salvarBolTitul":
                new BolTitul().salvarBolTitul(file);
                break;
            case "deletarBolTitul":
                new BolTitul().deletarBolTitul(file);
                break;
            // boletimFicha has no salvar or deletar partner and is the only command routed to
            // BoletimFicha.
            case "boletimFicha":
                new BoletimFicha().boletimFicha(file);
                break;
            case "salvarCaixaMov":
                new CaixaMov().salvarCaixaMov(file);
                break;
            case "deletarCaixaMov":
                new CaixaMov().deletarCaixaMov(file);
                break;
            case "salvarCateg":
                new Categ().salvarCateg(file);
                break;
            case "deletarCateg":
                new Categ().deletarCateg(file);
                break;
            case "salvarCategSec":
                new CategSec().salvarCategSec(file);
                break;
            case "deletarCategSec":
                new CategSec().deletarCategSec(file);
                break;
            case "salvarCid10":
                new Cid10().salvarCid10(file);
                break;
            case "deletarCid10":
                new Cid10().deletarCid10(file);
                break;
            case "salvarCidAluno":
                new CidAluno().salvarCidAluno(file);
                break;
            case "deletarCidAluno":
                new CidAluno().deletarCidAluno(file);
                break;
            case "salvarClassif":
                new Classif().salvarClassif(file);
                break;
            case "deletarClassif":
                new Classif().deletarClassif(file);
                break;
            // The command spells ColAluno, but the class is Colaluno. Command strings and class
            // names do not always match, so trace a command by its case string.
            case "salvarColAluno":
                new Colaluno().salvarColAluno(file);
                break;
            // Here file carries a folder: ExportarExecutaTest passes a temporary directory and
            // expects ColAluno.txt inside it, with one comma-separated line per colaluno row, each
            // ended by CRLF.
            case "ExportarAluno":
                new Colaluno().ExportarAluno(file);
                break;
            case "deletarColAluno":
                new Colaluno().deletarColAluno(file);
                break;
            case "salvarColonia":
                new Colonia().salvarColonia(file);
                break;
            case "deletarColonia":
                new Colonia().deletarColonia(file);
                break;
            // The class here is Colvagas, with a lowercase v, while the commands say ColVagas.
            case "salvarColVagas":
                new Colvagas().salvarColVagas(file);
                break;
            // ColVagasUpdate is a third operation on the same class. The test expects it to change
            // only rows whose key already exists; a line for an absent key inserts nothing.
            case "ColVagasUpdate":
                new Colvagas().ColVagasUpdate(file);
                break;
            case "deletarColVagas":
                new Colvagas().deletarColVagas(file);
                break;
            case "salvarComunicados":
                new Comunicados().salvarComunicados(file);
                break;
            case "deletarComunicados":
                new Comunicados().deletarComunicados(file);
                break;
            case "salvarConfApps":
                new ConfApps().salvarConfApps(file);
                break;
            case "deletarConfApps":
                new ConfApps().deletarConfApps(file);
                break;
            case "salvarConfPix":
                new ConfPix().salvarConfPix(file);
                break;
            case "deletarConfPix":
                new ConfPix().deletarConfPix(file);
                break;
            case "salvarConfigCa":
                new ConfigCa().salvarConfigCa(file);
                break;
            case "deletarConfigCa":
                new ConfigCa().deletarConfigCa(file);
                break;
            case "salvarCoordApp":
                new CoordApp().salvarCoordApp(file);
                break;
            case "deletarCoordApp":
                new CoordApp().deletarCoordApp(file);
                break;
            case "salvarCredAlun":
                new CredAlun().salvarCredAlun(file);
                break;
            case "deletarCredAlun":
                new CredAlun().deletarCredAlun(file);
                break;
            // The save and delete commands for CredMovs go to a class named CredMsovs.
            case "salvarCredMovs":
                new CredMsovs().salvarCredMovs(file);
                break;
            case "deletarCredMovs":
                new CredMsovs().deletarCredMovs(file);
                break;
            // SQLRecNum goes to DeleteSQLRecNum. Each line holds a table and a recnum joined by
            // "},{". The test expects a line whose table does not exist to be skipped while later
            // lines still delete. It also expects a copy of the input, named with the file name
            // plus "_", to be left beside it.
            case "SQLRecNum":
                new DeleteSQLRecNum().SQLRecNum(file);
                break;
            case "salvarDepend":
                new Depend().salvarDepend(file);
                break;
            case "deletarDepend":
                new Depend().deletarDepend(file);
                break;
            case "salvarDiarioW":
                new DiarioW().salvarDiarioW(file);
                break;
            case "deletarDiarioW":
                new DiarioW().deletarDiarioW(file);
                break;
            case "salvarDocsAlun":
                new DocsAlun().salvarDocsAlun(file);
                break;
            case "deletarDocsAlun":
                new DocsAlun().deletarDocsAlun(file);
                break;
            // The DocObrig commands go to DocsObrg.
            case "salvarDocObrig":
                new DocsObrg().salvarDocObrig(file);
                break;
            case "deletarDocObrig":
                new DocsObrg().deletarDocObrig(file);
                break;
            case "salvarDynmenu":
                new Dynmenu().salvarDynmenu(file);
                break;
            case "deletarDynmenu":
                new Dynmenu().deletarDynmenu(file);
                break;
            // The ESAcesso commands go to ESacessoNovo.
            case "salvarESAcesso":
                new ESacessoNovo().salvarESAcesso(file);
                break;
            case "deletarESAcesso":
                new ESacessoNovo().deletarESAcesso(file);
                break;
            case "salvarEmailBol":
                new EmailBol().salvarEmailBol(file);
                break;
            case "deletarEmailBol":
                new EmailBol().deletarEmailBol(file);
                break;
            case "salvarEmprests":
                new Emprests().salvarEmprests(file);
                break;
            case "deletarEmprests":
                new Emprests().deletarEmprests(file);
                break;
            case "salvarEntrDias":
                new EntrDias().salvarEntrDias(file);
                break;
            case "deletarEntrDias":
                new EntrDias().deletarEntrDias(file);
                break;
            case "salvarEstabelc":
                new Estabelc().salvarEstabelc(file);
                break;
            case "deletarEstabelc":
                new Estabelc().deletarEstabelc(file);
                break;
            case "salvarEtapas":
                new Etapas().salvarEtapas(file);
                break;
            case "deletarEtapas":
                new Etapas().deletarEtapas(file);
                break;
            case "salvarEventAln":
                new EventAln().salvarEventAln(file);
                break;
            case "deletarEventAln":
                new EventAln().deletarEventAln(file);
                break;
            case "salvarEventDef":
                new EventDef().salvarEventDef(file);
                break;
            case "deletarEventDef":
                new EventDef().deletarEventDef(file);
                break;
            case "salvarEventFnt":
                new EventFnt().salvarEventFnt(file);
                break;
            case "deletarEventFnt":
                new EventFnt().deletarEventFnt(file);
                break;
            case "salvarEventGrp":
                new EventGrp().salvarEventGrp(file);
                break;
            case "deletarEventGrp":
                new EventGrp().deletarEventGrp(file);
                break;
            case "salvarEventPln":
                new EventPln().salvarEventPln(file);
                break;
            case "deletarEventPln":
                new EventPln().deletarEventPln(file);
                break;
            case "salvarEventPrc":
                new EventPrc().salvarEventPrc(file);
                break;
            case "deletarEventPrc":
                new EventPrc().deletarEventPrc(file);
                break;
            // The EventReg commands go to a class named EventRed.
            case "salvarEventReg":
                new EventRed().salvarEventReg(file);
                break;
            case "deletarEventReg":
                new EventRed().deletarEventReg(file);
                break;
            case "salvarEventTma":
                new EventTma().salvarEventTma(file);
                break;
            case "deletarEventTma":
                new EventTma().deletarEventTma(file);
                break;
            case "salvarEventVag":
                new EventVag().salvarEventVag(file);
                break;
            case "deletarEventVag":
                new EventVag().deletarEventVag(file);
                break;
            // executarComando, on class Executa, runs one SQL command per line, each line ending
            // in "},{". The test expects a failing line to be passed over and the lines after it
            // still to run: with three inserts and a bad middle one, two rows land.
            case "executarComando":
                new Executa().executarComando(file);
                break;
            // The three export commands share Exportar. exportarTelaComando takes lines holding
            // only a query and prints each row to System.out as [column=value, ...] instead of
            // writing a file.
            case "exportarTelaComando":
                new Exportar().exportarTelaComando(file);
                break;
            // Each line is a query, then "},{", then a destination path; each row's values are
            // written with ';' after each one and a CRLF line end, as in "E2;2;\r\n". The test
            // expects a line with no destination to be skipped.
            case "exportarTextoComando":
                new Exportar().exportarTextoComando(file);
                break;
            // exportarKeduDados reads through ConexaoMySQLComputex rather than the main database
            // and writes the same text format. When the destination ends in .txt it also writes
            // "Ok" to the same path with .ws in place of .txt; a destination such as kedu.dat
            // still gets its data.
            case "exportarKeduDados":
                new Exportar().exportarKeduDados(file);
                break;
            case "salvarFeriados":
                new Feriados().salvarFeriados(file);
                break;
            case "deletarFeriados":
                new Feriados().deletarFeriados(file);
                break;
            // salvarFuncionario goes to Funcionarios. Like salvarLote, salvarMonitItm,
            // salvarRecado and salvarToken, it has no matching deletar case, so such a delete
            // command reaches default.
            case "salvarFuncionario":
                new Funcionarios().salvarFuncionario(file);
                break;
            case "salvarGrafMats":
                new GrafMats().salvarGrafMats(file);
                break;
            case "deletarGrafMats":
                new GrafMats().deletarGrafMats(file);
                break;
            case "salvarGrafSer":
                new GrafSer().salvarGrafSer(file);
                break;
            case "deletarGrafSer":
                new GrafSer().deletarGrafSer(file);
                break;
            case "salvarHoraEags":
                new HoraEags().salvarHoraEags(file);
                break;
            case "deletarHoraEags":
                new HoraEags().deletarHoraEags(file);
                break;
            case "salvarHorarioA":
                new HorarioA().salvarHorarioA(file);
                break;
            case "deletarHorarioA":
                new HorarioA().deletarHorarioA(file);
                break;
            case "salvarHorarioP":
                new HorarioP().salvarHorarioP(file);
                break;
            case "deletarHorarioP":
                new HorarioP().deletarHorarioP(file);
                break;
            case "salvarImpRenda":
                new ImpRenda().salvarImpRenda(file);
                break;
            case "deletarImpRenda":
                new ImpRenda().deletarImpRenda(file);
                break;
            case "salvarInscrNet":
                new InscrNet().salvarInscrNet(file);
                break;
            case "deletarInscrNet":
                new InscrNet().deletarInscrNet(file);
                break;
            case "salvarItemEmpr":
                new ItemEmpr().salvarItemEmpr(file);
                break;
            case "deletarItemEmpr":
                new ItemEmpr().deletarItemEmpr(file);
                break;
            case "salvarItiAluno":
                new ItiAluno().salvarItiAluno(file);
                break;
            case "deletarItiAluno":
                new ItiAluno().deletarItiAluno(file);
                break;
            case "salvarItiDiscs":
                new ItiDiscs().salvarItiDiscs(file);
                break;
            case "deletarItiDiscs":
                new ItiDiscs().deletarItiDiscs(file);
                break;
            case "salvarLogFile":
                new LogFile().salvarLogFile(file);
                break;
            // salvarLogFileBkp is a second save path on LogFile. The test expects it to insert
            // every line even when two lines are identical, and to return without error when the
            // file does not exist.
            case "salvarLogFileBkp":
                new LogFile().salvarLogFileBkp(file);
                break;
            case "deletarLogFile":
                new LogFile().deletarLogFile(file);
                break;
            case "salvarLote":
                new Lote().salvarLote(file);
                break;
            case "salvarMasAcess":
                new MasAcess().salvarMasAcess(file);
                break;
            // Lines pair a mascara with a date. The test expects "V1},{2030-05-06" to set V1's
            // data_validade and "V2},{", with an empty date, to set V2's to NULL.
            case "atualizaValidadeMasAcess":
                new MasAcess().atualizaValidadeMasAcess(file);
                break;
            case "deletarMasAcess":
                new MasAcess().deletarMasAcess(file);
                break;
            case "salvarMedias":
                new Medias().salvarMedias(file);
                break;
            case "deletarMedias":
                new Medias().deletarMedias(file);
                break;
            case "salvarMonitItm":
                new MonitItm().salvarMonitItm(file);
                break;
            case "salvarNossoEvt":
                new NossoEvt().salvarNossoEvt(file);
                break;
            case "deletarNossoEvt":
                new NossoEvt().deletarNossoEvt(file);
                break;
            case "salvarNossoNum":
                new NossoNum().salvarNossoNum(file);
                break;
            case "deletarNossoNum":
                new NossoNum().deletarNossoNum(file);
                break;
            case "salvarNotas":
                new Notas().salvarNotas(file);
                break;
            case "deletarNotas":
                new Notas().deletarNotas(file);
                break;
            case "salvarNotifica":
                new Notifica().salvarNotifica(file);
                break;
            case "deletarNotifica":
                new Notifica().deletarNotifica(file);
                break;
            case "salvarPergunta":
                new Pergunta().salvarPergunta(file);
                break;
            case "deletarPergunta":
                new Pergunta().deletarPergunta(file);
                break;
            // consultarPagamentos is the only command routed to PixPagamentos and has no save or
            // delete partner.
            case "consultarPagamentos":
                new PixPagamentos().consultarPagamentos(file);
                break;
            case "salvarPreFinan":
                new PreFinan().salvarPreFinan(file);
                break;
            case "deletarPreFinan":
                new PreFinan().deletarPreFinan(file);
                break;
            case "salvarPreMatr":
                new PreMatr().salvarPreMatr(file);
                break;
            case "deletarPreMatr":
                new PreMatr().deletarPreMatr(file);
                break;
            case "salvarProfEtps":
                new ProfEtps().salvarProfEtps(file);
                break;
            case "deletarProfEtps":
                new ProfEtps().deletarProfEtps(file);
                break;
            case "salvarRaAluno":
                new RaAluno().salvarRaAluno(file);
                break;
            case "deletarRaAluno":
                new RaAluno().deletarRaAluno(file);
                break;
            case "salvarRaArea":
                new RaArea().salvarRaArea(file);
                break;
            case "deletarRaArea":
                new RaArea().deletarRaArea(file);
                break;
            case "salvarRaTopico":
                new RaTopico().salvarRaTopico(file);
                break;
            case "deletarRaTopico":
                new RaTopico().deletarRaTopico(file);
                break;
            case "salvarRavalAre":
                new RavalAre().salvarRavalAre(file);
                break;
            case "deletarRavalAre":
                new RavalAre().deletarRavalAre(file);
                break;
            case "salvarRavalSer":
                new RavalSer().salvarRavalSer(file);
                break;
            case "deletarRavalSer":
                new RavalSer().deletarRavalSer(file);
                break;
            case "salvarRavalTop":
                new RavalTop().salvarRavalTop(file);
                break;
            case "deletarRavalTop":
                new RavalTop().deletarRavalTop(file);
                break;
            case "salvarRecado":
                new Recado().salvarRecado(file);
                break;
            // salvarRecado and salvarRecadoID go to two separate classes, Recado and RecadoID;
            // only RecadoID has a delete command.
            case "salvarRecadoID":
                new RecadoID().salvarRecadoID(file);
                break;
            case "deletarRecadoID":
                new RecadoID().deletarRecadoID(file);
                break;
            case "salvarRegPag":
                new RegPag().salvarRegPag(file);
                break;
            case "deletarRegPag":
                new RegPag().deletarRegPag(file);
                break;
            case "salvarRegPagEv":
                new RegPagEv().salvarRegPagEv(file);
                break;
            case "deletarRegPagEv":
                new RegPagEv().deletarRegPagEv(file);
                break;
            case "salvarReservas":
                new Reservas().salvarReservas(file);
                break;
            case "deletarReservas":
                new Reservas().deletarReservas(file);
                break;
            case "salvarRespRec":
                new RespRec().salvarRespRec(file);
                break;
            case "deletarRespRec":
                new RespRec().deletarRespRec(file);
                break;
            case "salvarResposta":
                new Resposta().salvarResposta(file);
                break;
            case "deletarResposta":
                new Resposta().deletarResposta(file);
                break;
            case "salvarSalas":
                new Salas().salvarSalas(file);
                break;
            case "deletarSalas":
                new Salas().deletarSalas(file);
                break;
            case "salvarSecao":
                new Secao().salvarSecao(file);
                break;
            case "deletarSecao":
                new Secao().deletarSecao(file);
                break;
            case "salvarSelFinan":
                new SelFinan().salvarSelFinan(file);
                break;
            case "deletarSelFinan":
                new SelFinan().deletarSelFinan(file);
                break;
            // SelFinan, SelMatrs and Seletor each also have a limpar command, a third operation
            // beside save and delete that still receives file.
            case "limparSelFinan":
                new SelFinan().limparSelFinan(file);
                break;
            case "salvarSelMatrs":
                new SelMatrs().salvarSelMatrs(file);
                break;
            case "deletarSelMatrs":
                new SelMatrs().deletarSelMatrs(file);
                break;
            case "limparSelMatrs":
                new SelMatrs().limparSelMatrs(file);
                break;
            case "salvarSeletor":
                new Seletor().salvarSeletor(file);
                break;
            case "deletarSeletor":
                new Seletor().deletarSeletor(file);
                break;
            case "limparSeletor":
                new Seletor().limparSeletor(file);
                break;
            case "salvarTermoCon":
                new TermoCon().salvarTermoCon(file);
                break;
            case "deletarTermoCon":
                new TermoCon().deletarTermoCon(file);
                break;
            // salvarToken goes to a class named Tokens.
            case "salvarToken":
                new Tokens().salvarToken(file);
                break;
            case "salvarTombo":
                new Tombo().salvarTombo(file);
                break;
            case "deletarTombo":
                new Tombo().deletarTombo(file);
                break;
            // criarPHP and criar receive no argument from this method, so file, p3 and p4 do not
            // affect them. The test expects criar to leave tables such as alunosws and colaluno
            // absent, and reloads schema.sql afterwards. Running criar against a database in use
            // therefore removes those tables and their rows.
            case "criarPHP":
                new CriarTabelasPHP().criarPHP();
                break;
            case "criar":
                new CriarTabelas_Criar().criar();
                break;
            // executaQuery goes to ExecutaQuery.executarComando, a different class from the one
            // behind executarComando. Here file is not a path: the test passes the SQL text
            // itself, such as an insert, and expects it to run.
            case "executaQuery":
                new ExecutaQuery().executarComando(file);
                break;
            // The four QR code generators receive no argument from this method, so file, p3 and p4
            // do not affect them.
            case "criaMasAcessQRcode":
                new MasAcessQRcode().criaMasAcessQRcode();
                break;
            case "criaQRcodeGabarito":
                new QRcodeGabarito().criaQRcodeGabarito();
                break;
            case "criaQRcodeMatricula":
                new QRcodeMatricula().criaQRcodeMatricula();
                break;
            // The class name here is RegPAgQRcode, with a capital A, unlike the command string.
            case "criaRegPagQRcode":
                new RegPAgQRcode().criaRegPagQRcode();
                break;
            // The three Converter commands are the only cases that use p3, passed as a second
            // argument after file.
            case "ConverterJPEG":
                new Converter().ConverterJPEG(file, p3);
                break;
            case "ConverterFromTxtToBmpDestino":
                new Converter().ConverterFromTxtToBmpDestino(file, p3);
                break;
            case "ConverterIndividualJpgToBmp":
                new Converter().ConverterIndividualJpgToBmp(file, p3);
                break;
            // An unknown command prints "Comando desconhecido:" joined to the name with no space,
            // and then returns normally. No exception is thrown, so a caller sees a mistyped
            // command only in the console output.
            default:
                System.out.println("Comando desconhecido:" + command);
                break;
        }
    }
}

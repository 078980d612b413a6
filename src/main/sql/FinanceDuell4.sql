-- Question database bundled as assets/databases/FinanceDuell4.sqlite.
-- Build: sqlite3 src/main/assets/databases/FinanceDuell4.sqlite < src/main/sql/FinanceDuell4.sql
-- Column order matters: Question and DatabaseAssetHelper read the columns by position.
-- ZCATEGORYID follows Constants.Categories (1..10), ZANSWER names the right column (w, x, y, z).
PRAGMA user_version = 4;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('de_DE');

CREATE TABLE ZQUESTION (
    Z_PK INTEGER PRIMARY KEY,
    Z_ENT INTEGER,
    Z_OPT INTEGER,
    ZAUTHORID INTEGER,
    ZCATEGORYID INTEGER,
    ZQID INTEGER,
    ZQUIZ INTEGER,
    ZFOKQUIZ INTEGER,
    ZANSWER VARCHAR,
    ZTEXT VARCHAR,
    ZW VARCHAR,
    ZX VARCHAR,
    ZY VARCHAR,
    ZZ VARCHAR
);

INSERT INTO ZQUESTION (Z_PK, Z_ENT, Z_OPT, ZAUTHORID, ZCATEGORYID, ZQID, ZQUIZ, ZFOKQUIZ, ZANSWER, ZTEXT, ZW, ZX, ZY, ZZ) VALUES
-- 1 Financial Regulations
(1, 1, 1, 0, 1, 101, 0, 0, 'x', 'Wie hoch ist nach Basel III die Mindestquote für das harte Kernkapital (CET1), ohne Kapitalpuffer?', '2 %', '4,5 %', '6 %', '8 %'),
(2, 1, 1, 0, 1, 102, 0, 0, 'y', 'Welche Behörde beaufsichtigt in Deutschland Banken, Versicherer und den Wertpapierhandel?', 'Bundeskartellamt', 'Bundesrechnungshof', 'BaFin', 'Bundesnetzagentur'),
(3, 1, 1, 0, 1, 103, 0, 0, 'w', 'Welche EU-Richtlinie regelt seit 2018 vor allem den Anlegerschutz beim Wertpapierhandel?', 'MiFID II', 'Solvency II', 'PSD2', 'EMIR'),
(4, 1, 1, 0, 1, 104, 0, 0, 'z', 'Welches Regelwerk legt in der EU die Eigenkapitalanforderungen für Versicherer fest?', 'Basel III', 'MiFID II', 'EMIR', 'Solvency II'),
-- 2 Accounting
(5, 1, 1, 0, 2, 201, 0, 0, 'w', 'Welche Gleichung gilt für jede Bilanz?', 'Aktiva = Passiva', 'Umsatz = Gewinn', 'Aktiva = Umsatz', 'Eigenkapital = Fremdkapital'),
(6, 1, 1, 0, 2, 202, 0, 0, 'x', 'In welchem Gesetz stehen in Deutschland die Buchführungspflichten der Kaufleute?', 'BGB', 'HGB', 'StGB', 'ZPO'),
(7, 1, 1, 0, 2, 203, 0, 0, 'y', 'Wie nennt man die planmäßige Verteilung der Anschaffungskosten eines Anlageguts über seine Nutzungsdauer?', 'Rückstellung', 'Rechnungsabgrenzung', 'Abschreibung', 'Zuschreibung'),
(8, 1, 1, 0, 2, 204, 0, 0, 'z', 'Nach welchen Standards müssen kapitalmarktorientierte Konzerne in der EU ihren Konzernabschluss aufstellen?', 'US-GAAP', 'HGB-Einzelabschluss', 'Steuerbilanz', 'IFRS'),
-- 3 Tax
(9, 1, 1, 0, 3, 301, 0, 0, 'y', 'Wie hoch ist der Regelsatz der Umsatzsteuer in Deutschland?', '7 %', '16 %', '19 %', '21 %'),
(10, 1, 1, 0, 3, 302, 0, 0, 'x', 'Welcher ermäßigte Umsatzsteuersatz gilt in Deutschland zum Beispiel für die meisten Lebensmittel?', '5 %', '7 %', '10 %', '12 %'),
(11, 1, 1, 0, 3, 303, 0, 0, 'w', 'Welche Steuer erheben die Gemeinden in Deutschland auf den Ertrag von Gewerbebetrieben?', 'Gewerbesteuer', 'Grunderwerbsteuer', 'Kfz-Steuer', 'Erbschaftsteuer'),
(12, 1, 1, 0, 3, 304, 0, 0, 'z', 'Wie hoch ist der Körperschaftsteuersatz in Deutschland, ohne Solidaritätszuschlag?', '10 %', '12,5 %', '25 %', '15 %'),
-- 4 Compliance
(13, 1, 1, 0, 4, 401, 0, 0, 'x', 'Was bedeutet die Abkürzung KYC im Bankwesen?', 'Keep Your Cash', 'Know Your Customer', 'Key Yield Calculation', 'Know Your Capital'),
(14, 1, 1, 0, 4, 402, 0, 0, 'w', 'Was ist Insiderhandel?', 'Handel mit Wertpapieren unter Ausnutzung nicht öffentlicher, kursrelevanter Informationen', 'Handel zwischen Mitarbeitern derselben Firma', 'Handel nur an inländischen Börsen', 'Handel ohne Vermittlung eines Brokers'),
(15, 1, 1, 0, 4, 403, 0, 0, 'y', 'Wie nennt man das Einschleusen illegal erworbenen Geldes in den legalen Wirtschaftskreislauf?', 'Steuervermeidung', 'Insolvenzverschleppung', 'Geldwäsche', 'Untreue'),
(16, 1, 1, 0, 4, 404, 0, 0, 'z', 'Wie nennt man eine Person, die Missstände in ihrem Unternehmen meldet?', 'Abschlussprüfer', 'Ombudsmann', 'Aufsichtsrat', 'Whistleblower'),
-- 5 Corporate Finance
(17, 1, 1, 0, 5, 501, 0, 0, 'w', 'Wofür steht die Abkürzung WACC?', 'Weighted Average Cost of Capital', 'World Accounting Compliance Code', 'Working Assets and Current Costs', 'Weighted Asset Capital Credit'),
(18, 1, 1, 0, 5, 502, 0, 0, 'x', 'Was gibt der Kapitalwert (Net Present Value) einer Investition an?', 'Die Summe aller nicht abgezinsten Einzahlungen', 'Die auf heute abgezinsten Zahlungsüberschüsse abzüglich der Anfangsinvestition', 'Den Buchwert des Unternehmens', 'Die Eigenkapitalquote'),
(19, 1, 1, 0, 5, 503, 0, 0, 'z', 'Was ist ein Leveraged Buyout?', 'Ein Aktienrückkauf aus Eigenmitteln', 'Ein Börsengang', 'Eine Fusion zweier gleich großer Firmen', 'Ein Unternehmenskauf, der überwiegend mit Fremdkapital finanziert wird'),
(20, 1, 1, 0, 5, 504, 0, 0, 'y', 'Was bezeichnet die Kennzahl EBITDA?', 'Das Ergebnis nach Steuern', 'Den Umsatz abzüglich Materialaufwand', 'Das Ergebnis vor Zinsen, Steuern und Abschreibungen', 'Das Ergebnis vor Zinsen und Steuern'),
-- 6 Capital Markets
(21, 1, 1, 0, 6, 601, 0, 0, 'w', 'Was versteht man unter einem Bärenmarkt?', 'Eine Phase anhaltend fallender Kurse', 'Eine Phase stark steigender Kurse', 'Einen Markt für Agrarrohstoffe', 'Einen Markt ohne Handel'),
(22, 1, 1, 0, 6, 602, 0, 0, 'x', 'Was passiert in der Regel mit dem Kurs einer umlaufenden festverzinslichen Anleihe, wenn das Marktzinsniveau steigt?', 'Er steigt', 'Er fällt', 'Er bleibt gleich', 'Die Anleihe wird sofort zurückgezahlt'),
(23, 1, 1, 0, 6, 603, 0, 0, 'y', 'Wie nennt man das erstmalige öffentliche Angebot von Aktien eines Unternehmens an der Börse?', 'Squeeze-out', 'Delisting', 'Börsengang (IPO)', 'Aktiensplit'),
(24, 1, 1, 0, 6, 604, 0, 0, 'z', 'Was verbrieft eine Put-Option dem Käufer?', 'Das Recht, den Basiswert zu einem festgelegten Preis zu kaufen', 'Die Pflicht, den Basiswert zu kaufen', 'Einen festen Zins ohne Laufzeitende', 'Das Recht, den Basiswert zu einem festgelegten Preis zu verkaufen'),
-- 7 Banking
(25, 1, 1, 0, 7, 701, 0, 0, 'y', 'Bis zu welchem Betrag sind Einlagen je Kunde und Bank in der EU gesetzlich gesichert?', '20.000 Euro', '50.000 Euro', '100.000 Euro', '250.000 Euro'),
(26, 1, 1, 0, 7, 702, 0, 0, 'x', 'Wie heißt die internationale Kontonummer, die in Deutschland 22 Stellen hat?', 'BIC', 'IBAN', 'PIN', 'TAN'),
(27, 1, 1, 0, 7, 703, 0, 0, 'w', 'Welche Institution legt die Leitzinsen für den Euroraum fest?', 'Europäische Zentralbank', 'Deutsche Bundesbank', 'Europäische Kommission', 'Internationaler Währungsfonds'),
(28, 1, 1, 0, 7, 704, 0, 0, 'z', 'Wie nennt man einen Kredit, der durch eine Grundschuld auf eine Immobilie gesichert ist?', 'Dispositionskredit', 'Konsumentenkredit', 'Lombardkredit', 'Realkredit'),
-- 8 Economic History
(29, 1, 1, 0, 8, 801, 0, 0, 'w', 'In welchem Jahr wurde der Euro als Buchgeld eingeführt?', '1999', '2002', '1995', '1992'),
(30, 1, 1, 0, 8, 802, 0, 0, 'x', 'In welchem Jahr ereignete sich der große Börsenkrach an der Wall Street, der die Weltwirtschaftskrise einleitete?', '1907', '1929', '1973', '1987'),
(31, 1, 1, 0, 8, 803, 0, 0, 'y', 'Welches Abkommen von 1944 schuf ein System fester Wechselkurse mit dem US-Dollar als Leitwährung?', 'Versailler Vertrag', 'Vertrag von Maastricht', 'Bretton-Woods-Abkommen', 'Marshallplan'),
(32, 1, 1, 0, 8, 804, 0, 0, 'z', 'In welchem Jahr wurde in den Westzonen Deutschlands die D-Mark eingeführt?', '1945', '1949', '1957', '1948'),
-- 9 Economic Basics
(33, 1, 1, 0, 9, 901, 0, 0, 'x', 'Wie nennt man einen anhaltenden Anstieg des allgemeinen Preisniveaus?', 'Deflation', 'Inflation', 'Rezession', 'Stagnation'),
(34, 1, 1, 0, 9, 902, 0, 0, 'w', 'Was misst das Bruttoinlandsprodukt (BIP)?', 'Den Wert aller in einem Land in einem Zeitraum erzeugten Waren und Dienstleistungen', 'Die Staatsverschuldung', 'Die Summe aller Exporte', 'Das Vermögen aller Haushalte'),
(35, 1, 1, 0, 9, 903, 0, 0, 'y', 'Was geschieht meist mit dem Preis eines Gutes, wenn bei gleichem Angebot die Nachfrage steigt?', 'Er sinkt', 'Er bleibt gleich', 'Er steigt', 'Er wird staatlich festgelegt'),
(36, 1, 1, 0, 9, 904, 0, 0, 'z', 'Wie nennt man den entgangenen Nutzen der besten nicht gewählten Alternative?', 'Grenznutzen', 'Fixkosten', 'Versunkene Kosten', 'Opportunitätskosten'),
-- 10 Funny Finance Facts
(37, 1, 1, 0, 10, 1001, 0, 0, 'w', 'Welche Tiere stehen an der Börse für steigende und fallende Kurse?', 'Bulle und Bär', 'Adler und Maus', 'Löwe und Schaf', 'Fuchs und Hase'),
(38, 1, 1, 0, 10, 1002, 0, 0, 'x', 'Woher stammt das Wort „Bankrott“?', 'Vom lateinischen Wort für Schuld', 'Vom italienischen „banca rotta“, dem zerbrochenen Tisch eines Geldwechslers', 'Vom französischen Wort für Bank', 'Von einem Bankier namens Rott'),
(39, 1, 1, 0, 10, 1003, 0, 0, 'y', 'Welcher ist der größte Euro-Geldschein, den die Notenbanken heute noch ausgeben?', '100 Euro', '500 Euro', '200 Euro', '1.000 Euro'),
(40, 1, 1, 0, 10, 1004, 0, 0, 'z', 'Was zeigen die Brücken auf den Euro-Banknoten?', 'Berühmte Brücken aus Paris', 'Je eine Brücke aus jeder Hauptstadt', 'Brücken aus Rom', 'Erfundene Brücken verschiedener Baustile, die zu keinem Land gehören');

-- Sample data for prikaz.db (made-up placeholder wording, not a real legal text).
-- Build: sqlite3 target/assets/prikaz.db < src/main/assets/prikaz.sql
-- PRAGMA user_version stays 0. Ids and fk columns are INTEGER: some queries compare them
-- with quoted values (_ID = '3'), which only matches with INTEGER affinity.
BEGIN;

CREATE TABLE LAW_INFO (_ID INTEGER PRIMARY KEY, DATE_CHANGE TEXT);
INSERT INTO LAW_INFO VALUES (1, '2023-05-17 00:00:00');

-- Parts ("Главы") and articles ("Разделы"); articles are also ordered by DOUBLE_NUM across parts.
CREATE TABLE LAW_PARTS (_ID INTEGER PRIMARY KEY, DOUBLE_NUM REAL, TEXT_NUM TEXT, NAME TEXT, GUID TEXT);
INSERT INTO LAW_PARTS VALUES
 (1, 1, 'I', 'Общие положения', 'part-1'),
 (2, 2, 'II', 'Порядок учёта', 'part-2');

CREATE TABLE LAW_ARTICLES (_ID INTEGER PRIMARY KEY, fk_LAW_PARTS_ID INTEGER, DOUBLE_NUM REAL,
 TEXT_NUM TEXT, NAME TEXT, GUID TEXT);
INSERT INTO LAW_ARTICLES VALUES
 (1, 1, 1, '1', 'Назначение справочника', 'art-1'),
 (2, 1, 2, '2', 'Основные понятия', 'art-2'),
 (3, 2, 3, '3', 'Ведение журнала', 'art-3'),
 (4, 2, 4, '4', 'Хранение документов', 'art-4');

-- Points: TEXT_NUM is never NULL (search and number search copy it into non-null fields).
-- Search word "журнал": point 4 has 3 hits, point 3 has 2, point 1.1 has 1.
-- Point 2 carries footnote [1] as a link x;<SIGN_TYPE_INT=1>;<FOOTNOTES.GUID>.
CREATE TABLE LAW_POINTS (_ID INTEGER PRIMARY KEY, fk_ARTICLES_ID INTEGER, DOUBLE_NUM REAL,
 TEXT_NUM TEXT, GUID TEXT, DATA TEXT);
INSERT INTO LAW_POINTS VALUES
 (1, 1, 1, '1', 'pt-1', '<p><b>1.</b> Настоящий справочник содержит условный порядок учёта служебных записей. Текст составлен как пример и не является нормативным.</p>'),
 (2, 1, 1.1, '1.1', 'pt-1-1', '<p><b>1.1.</b> Каждая служебная запись вносится в журнал в день её поступления.</p>'),
 (3, 1, 2, '2', 'pt-2', '<p><b>2.</b> Ответственный сотрудник ежедневно проверяет полноту записей <a href="x;1;fn-1">[1]</a>.</p>'),
 (4, 2, 3, '3', 'pt-3', '<p><b>3.</b> В справочнике используются следующие понятия:</p><p><b>журнал</b> — книга для последовательной регистрации записей;</p><p><b>запись</b> — сведения, внесённые в журнал.</p>'),
 (5, 2, 3.1, '3.1', 'pt-3-1', '<p><b>3.1.</b> <b>Опись</b> — перечень документов, передаваемых на хранение.</p>'),
 (6, 3, 4, '4', 'pt-4', '<p><b>4.</b> Журнал ведётся в одном экземпляре. Листы журнала нумеруются, а сам журнал прошивается.</p>'),
 (7, 3, 4.1, '4.1', 'pt-4-1', '<p><b>4.1.</b> Исправления вносятся аккуратно и заверяются подписью ответственного сотрудника.</p>'),
 (8, 3, 5, '5', 'pt-5', '<p><b>5.</b> Записи не реже одного раза в месяц сверяются с описью документов.</p>'),
 (9, 4, 6, '6', 'pt-6', '<p><b>6.</b> Документы хранятся в закрываемом шкафу. Форма описи приведена в приложении № 2.</p>'),
 (10, 4, 7, '7', 'pt-7', '<p><b>7.</b> Срок хранения документов — три года, после чего они передаются в архив.</p>');

-- DATA is plain text (AdvancedDialog sets it as is).
CREATE TABLE FOOTNOTES (_ID INTEGER PRIMARY KEY, fk_LAW_POINTS_ID INTEGER, NUM INTEGER, GUID TEXT, DATA TEXT);
INSERT INTO FOOTNOTES VALUES
 (1, 3, 1, 'fn-1', 'Проверку может проводить сотрудник, временно замещающий ответственного.');

-- Appendices ("Приложения"): getSignContent lists every SIGNS row, ADVANCED_INFO is the heading.
CREATE TABLE SIGN_CATEGORIES (_ID INTEGER PRIMARY KEY, TYPE TEXT, NAME TEXT);
INSERT INTO SIGN_CATEGORIES VALUES (1, 'SIGN_TYPE', 'Приложения'), (2, 'MARK_TYPE', 'Отметки');

CREATE TABLE SIGNS (_ID INTEGER PRIMARY KEY, fk_SIGN_CATEGORIES_ID INTEGER, NUM REAL, GUID TEXT,
 NAME TEXT, ADVANCED_INFO TEXT, DATA TEXT, INFO TEXT, SIGN_COLLECTION TEXT);
INSERT INTO SIGNS VALUES
 (1, 1, 1, 'app-1', 'Форма журнала учёта', 'Приложение № 1',
  '<h3>Форма журнала учёта</h3><table border="1"><tr><th>№</th><th>Дата</th><th>Содержание записи</th><th>Подпись</th></tr><tr><td>1</td><td></td><td></td><td></td></tr></table>',
  '<h3>Оборотная сторона</h3><p>Отметки о проверке журнала: дата, должность и подпись проверяющего.</p>', NULL),
 (2, 1, 2, 'app-2', 'Форма описи документов', 'Приложение № 2',
  '<h3>Опись документов</h3><ol><li>Наименование документа</li><li>Количество листов</li><li>Отметка о передаче</li></ol>',
  NULL, NULL);

CREATE TABLE SIGN_INFO (_ID INTEGER PRIMARY KEY, SIGN_TYPE TEXT, DATA TEXT);
INSERT INTO SIGN_INFO VALUES
 (1, 'SIGN_TYPE', '<p>Формы приложений приведены для примера.</p>'),
 (2, 'MARK_TYPE', '<p>Отметки проставляются проверяющим.</p>');

CREATE TABLE CODE_REGIONS (_ID INTEGER PRIMARY KEY, CODES TEXT, REGION TEXT);
INSERT INTO CODE_REGIONS VALUES (1, '01', 'Условный регион А'), (2, '02, 102', 'Условный регион Б');

-- Docs: DOC_LINK DATA is a store package id, DOC_TEXT DATA is HTML, DOC_IMAGE uses PIC_SIGNS.
CREATE TABLE DOCS (_ID INTEGER PRIMARY KEY, NUM INTEGER, DOC_TYPE TEXT, NAME TEXT, SMALL_TEXT TEXT, DATA TEXT);
INSERT INTO DOCS VALUES
 (1, 1, 'DOC_LINK', 'Справочник документов', 'Приложение в магазине', 'com.example.appdev.docs'),
 (2, 2, 'DOC_TEXT', 'Памятка сотруднику', 'Краткие правила учёта',
  '<p><b>Памятка.</b> Записи вносятся в день поступления.</p><p>Исправления заверяются подписью.</p>'),
 (3, 3, 'DOC_IMAGE', 'Условные обозначения', 'Схемы мест хранения', NULL);

-- Pictures of doc 3: assets/pics/<NAME>.png, or each name of SIGN_COLLECTION.
CREATE TABLE PIC_SIGNS (_ID INTEGER PRIMARY KEY, fk_DOCS_ID INTEGER, NUM REAL, NAME TEXT, DATA TEXT,
 ADVANCED_INFO TEXT, INFO TEXT, SIGN_COLLECTION TEXT);
INSERT INTO PIC_SIGNS VALUES
 (1, 3, 1, '1', 'Красный круг', 'Место хранения журнала', NULL, NULL),
 (2, 3, 2, '2', 'Синий квадрат', NULL, NULL, NULL),
 (3, 3, 3, '3', 'Жёлтый треугольник и зелёный ромб', 'Архив', NULL, '3;4');

-- Penalties: used only by code the app does not reach; _ID 1 of categories is reserved.
CREATE TABLE PENALTY_CATEGORIES (_ID INTEGER PRIMARY KEY, NAME TEXT);
INSERT INTO PENALTY_CATEGORIES VALUES (1, 'Все категории'), (2, 'Нарушения учёта'), (3, 'Нарушения хранения');

CREATE TABLE PENALTY_TABLE (_ID INTEGER PRIMARY KEY, fk_PENALTY_CATEGORIES_ID INTEGER, NUM REAL, GUID TEXT,
 NAME TEXT, DATA TEXT, SHORT_RESULT TEXT, FULL_RESULT TEXT, IS_MAIN_PENALTY INTEGER, ITEM_TYPE TEXT);
INSERT INTO PENALTY_TABLE VALUES
 (1, 2, 1, 'pen-1', '1.1', 'Несвоевременная запись', '<b>Замечание</b>', 'Устное замечание ответственному.', 1, 'SOFT'),
 (2, 3, 2, 'pen-2', '2.1', 'Утрата описи', '<b>Выговор</b>', 'Выговор и восстановление описи.', 1, 'HARD'),
 (3, 3, 3, 'pen-3', '2.2', 'Хранение вне шкафа', '<b>Проверка</b>', 'Внеплановая проверка.', 0, NULL);

CREATE TABLE PENALTY_INFO (_ID INTEGER PRIMARY KEY, DATE_CHANGE TEXT);
INSERT INTO PENALTY_INFO VALUES (1, '2023-05-17 00:00:00');

COMMIT;
